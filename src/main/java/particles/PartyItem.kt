package particles

/** One konfetti party (an emitter with its settings). */
typealias PartyItem = nl.dionsegijn.konfetti.core.Party
