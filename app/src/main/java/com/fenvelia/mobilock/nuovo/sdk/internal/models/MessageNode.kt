package com.fenvelia.mobilock.nuovo.sdk.internal.models

import com.google.gson.annotations.SerializedName

/**
 * A message as the push "message" extra carries it, read with Gson.
 */
class MessageNode {
    internal var body: String? = null

    internal var sender: SenderNode? = null

    @SerializedName("sent_at")
    internal var sentAt: String? = null

    class SenderNode {
        var id: String? = null

        var name: String? = null
    }
}
