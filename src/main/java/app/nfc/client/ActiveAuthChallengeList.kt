/*
 * Turns the "value" array of a JSON response into a list of active-authentication challenges, all
 * stamped with the same receipt time.
 */
package app.nfc.client

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

internal class ActiveAuthChallengeList private constructor(val challenges: List<ActiveAuthChallenge>) {

    companion object {
        /**
         * Any JSONException, such as a missing "value" array or an element that is not an object,
         * is logged and yields null instead of a partial list.
         */
        fun parse(json: JSONObject, receivedAt: Long): ActiveAuthChallengeList? {
            try {
                val challengeList = mutableListOf<ActiveAuthChallenge>()

                val jsonArray = json.getJSONArray("value")
                for (j in 0 until jsonArray.length()) {
                    val challenge = jsonArray.getJSONObject(j)
                    challengeList.add(ActiveAuthChallenge.parse(challenge, receivedAt))
                }

                return ActiveAuthChallengeList(challengeList)
            } catch (exception: JSONException) {
                Log.e("ActAuthChallenges", "Unable to deserialize AA challenges", exception)
            }
            return null
        }
    }
}
