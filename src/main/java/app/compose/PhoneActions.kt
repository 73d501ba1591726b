/*
 * Starts Android intents for contact and dialer actions, and copies text to the clipboard with a
 * toast. Every helper takes a Context, which it uses either to start the activity or to get the
 * clipboard system service.
 */
package app.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast
import app.resources.Strings
import app.util.android.StringResolver

object PhoneActions {
    fun insertContact(context: Context, name: String?, phone: String?) {
        val intent = Intent(Intent.ACTION_INSERT).apply {
            type = ContactsContract.Contacts.CONTENT_TYPE

            // A null name or phone is sent as an empty extra rather than left out.
            putExtra(ContactsContract.Intents.Insert.NAME, name ?: "")
            putExtra(ContactsContract.Intents.Insert.PHONE, phone ?: "")
        }

        context.startActivity(intent)
    }

    fun insertOrEditContact(context: Context, name: String?, phone: String?) {
        val intent = Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
            // Insert-or-edit uses the single-item contact MIME type, while insertContact uses the
            // directory type.
            type = ContactsContract.Contacts.CONTENT_ITEM_TYPE

            putExtra(ContactsContract.Intents.Insert.NAME, name ?: "")
            putExtra(ContactsContract.Intents.Insert.PHONE, phone ?: "")
        }

        context.startActivity(intent)
    }

    fun dialNumber(context: Context, number: String?) {
        // A null number returns early, so no activity is started.
        val str = number ?: return
        // The number goes into the URI unchanged, so "555" becomes "tel:555" and the dialer opens
        // with it filled in.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
    }

    fun copyToClipboard(context: Context, text: String?) {
        val mgr = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Copied Text" is the clip's label. The text itself is passed through as given, including
        // null.
        mgr.setPrimaryClip(ClipData.newPlainText("Copied Text", text))
        Toast.makeText(context, StringResolver.resolve(context, Strings.copiedToClipboard), Toast.LENGTH_SHORT).show()
    }
}
