/*
 * Turns a millisecond duration into zero-padded day, hour, minute and second strings held in
 * Compose state, so composables that read these properties recompose when they change. millisUntil
 * gives the time left until a target epoch-millisecond timestamp, floored at zero, and
 * updateCountdown splits such a duration into the four fields.
 */
package dashboard.views

import androidx.compose.runtime.mutableStateOf

class CountdownTimer {
    private val msPerSecond = 1000L
    private val msPerMinute = msPerSecond * 60
    private val msPerHour = msPerMinute * 60
    private val msPerDay = msPerHour * 24
    private val daysValue = mutableStateOf("00")
    private val hoursValue = mutableStateOf("00")
    private val minutesValue = mutableStateOf("00")
    private val secondsValue = mutableStateOf("00")

    var days: String
        get() = daysValue.value
        set(value) {
            daysValue.value = value
        }
    var hours: String
        get() = hoursValue.value
        set(value) {
            hoursValue.value = value
        }
    var minutes: String
        get() = minutesValue.value
        set(value) {
            minutesValue.value = value
        }
    var seconds: String
        get() = secondsValue.value
        set(value) {
            secondsValue.value = value
        }

    fun millisUntil(time: Long): Long {
        return (time - System.currentTimeMillis()).coerceAtLeast(0)
    }



    /**
     * Each unit is the whole count of its size taken modulo the next larger unit, except days,
     * which is unbounded and can exceed two digits; for example, 90061000 ms gives 01, 01, 01, 01.
     */
    fun updateCountdown(timeMs: Long) {
        val days = (timeMs.floorDiv(msPerDay))


        // Hour
        val hours = (timeMs.floorDiv(msPerHour)) % 24

        val minutes = (timeMs.floorDiv(msPerMinute)) % 60

        val seconds = (timeMs.floorDiv(msPerSecond)) % 60

        this.days = "$days".padStart(2, '0')
        this.hours = "$hours".padStart(2, '0')
        this.minutes = "$minutes".padStart(2, '0')
        this.seconds = "$seconds".padStart(2, '0')
    }
    
}
