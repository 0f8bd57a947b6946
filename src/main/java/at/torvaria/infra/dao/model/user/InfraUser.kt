/*
 * Holds a user's mandator keys and name, ids, layers, personal details, credentials and member
 * groups, and converts it between an Android Parcel and JSON. For the parcel, writeToParcel writes
 * fields in a fixed order and the Parcel constructor reads them back in that same order. Nullable
 * member groups and the current group id are preceded by a 0/1 presence flag. For JSON, Gson is
 * pointed at the nested adapter, which reads each key through null-tolerant helpers so that
 * missing or mistyped values fall back to defaults instead of throwing.
 */
package at.torvaria.infra.dao.model.user

import android.os.Parcel
import android.os.Parcelable
import at.torvaria.baselibrary.extenstion.getAsIntOrNull
import at.torvaria.baselibrary.extenstion.getAsStringOrNull
import at.torvaria.baselibrary.extenstion.getOrNull
import at.torvaria.baselibrary.extenstion.deserializeOfArrayOrNull
import com.github.salomonbrys.kotson.addPropertyIfNotNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * With this annotation Gson hands the whole type to the nested adapter, so the dotted mandator
 * keys come from the adapter's own key strings rather than from the SerializedName annotations.
 */
@com.google.gson.annotations.JsonAdapter(InfraUser.JsonAdapter::class)
data class InfraUser(
        @SerializedName("mandator.editApiKey") val mandatorEditApiKey: String,
        @SerializedName("mandator.apiKey") val mandatorApiKey: String,
        @SerializedName("mandator.name") val mandatorName: String,
        @SerializedName("mandator.id") val mandatorId: Int,
        val id: Int,
        val availableLayers: ArrayList<Layer> = arrayListOf(),
        var avatarImagePath: String? = null,
        var firstname: String? = null,
        var lastname: String? = null,
        var email: String? = null,
        var username: String? = null,
        var password: String? = null,
        val memberGroups: List<MemberGroup>? = null,
        val currentMemberGroupId: Int? = null
) : Parcelable {

    val isValid: Boolean
        get() = mandatorApiKey != null && mandatorName != null

    /**
     * Reads in exactly the order writeToParcel writes. The first three strings are forced non-null
     * with !!, which matches the non-null fields written first.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            ArrayList<Layer>().apply {
                // A count comes first, then that many Layer entries, mirroring the size-then-items
                // write.
                repeat(parcel.readInt()) {
                    add(Layer.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else ArrayList<MemberGroup>().apply {
                // This branch runs only when the presence flag just read was 1. A group count and
                // that many groups follow it.
                repeat(parcel.readInt()) {
                    add(MemberGroup.CREATOR.createFromParcel(parcel))
                }
            },
            if (parcel.readInt() == 0) null else parcel.readInt()) {
    }

    /**
     * Joins both names with a space, or returns whichever one is set. For example, firstname "Ana"
     * with lastname null gives "Ana", and both null gives null.
     */
    val fullName: String?
        get() = if (firstname == null && lastname == null) {
            null
        } else if (firstname == null) {
            lastname
        } else if (lastname == null) {
            firstname
        } else {
            "$firstname $lastname"
        }

    /**
     * This write order is the wire format the Parcel constructor reads back, so adding or moving a
     * field needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mandatorEditApiKey)
        parcel.writeString(mandatorApiKey)
        parcel.writeString(mandatorName)
        parcel.writeInt(mandatorId)
        parcel.writeInt(id)
        parcel.writeInt(availableLayers.size)
        availableLayers.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(avatarImagePath)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(email)
        parcel.writeString(username)
        parcel.writeString(password)
        // Writes 0 for a null list, or 1 followed by the size and the items, so a null list and an
        // empty list stay distinct after a round trip.
        if (memberGroups == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(memberGroups.size)
            memberGroups.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Uses the same flag scheme for the nullable int. An id of 7 writes 1 then 7, while null
        // writes only 0.
        if (currentMemberGroupId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(currentMemberGroupId)
        }
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class JsonAdapter : JsonDeserializer<InfraUser>, JsonSerializer<InfraUser> {
        override fun deserialize(json: JsonElement,
                                 typeOfT: Type,
                                 context: JsonDeserializationContext): InfraUser = json.asJsonObject.run {
            // Absent or mistyped keys become defaults. Required strings become "" and the ids
            // become -1, so an object without "id" yields id -1. Layers and member groups become
            // an empty list when the key is missing, is not an array, or fails to deserialize. The
            // optional strings and currentMemberGroupId stay null.
            InfraUser(
                    mandatorEditApiKey = getOrNull("mandator.editApiKey")?.getAsStringOrNull()
                            ?: "",
                    mandatorApiKey = getOrNull("mandator.apiKey")?.getAsStringOrNull() ?: "",
                    mandatorName = getOrNull("mandator.name")?.getAsStringOrNull() ?: "",
                    mandatorId = getOrNull("mandator.id")?.getAsIntOrNull() ?: -1,
                    id = getOrNull("id")?.getAsIntOrNull() ?: -1,
                    availableLayers = get("availableLayers").takeIf { it != null && it.isJsonArray }
                            ?.let { context.deserializeOfArrayOrNull<Layer>(it.asJsonArray, Layer::class.java)
                                    ?: arrayListOf()
                            } ?: arrayListOf(),
                    avatarImagePath = getOrNull("avatarImagePath")?.getAsStringOrNull(),
                    firstname = getOrNull("firstname")?.getAsStringOrNull(),
                    lastname = getOrNull("lastname")?.getAsStringOrNull(),
                    email = getOrNull("email")?.getAsStringOrNull(),
                    username = getOrNull("username")?.getAsStringOrNull(),
                    password = getOrNull("password")?.getAsStringOrNull(),
                    memberGroups = get("memberGroups").takeIf { it != null && it.isJsonArray }
                            ?.let { context.deserializeOfArrayOrNull<MemberGroup>(it.asJsonArray, MemberGroup::class.java)
                                    ?: arrayListOf()
                            } ?: arrayListOf(),
                    currentMemberGroupId = getOrNull("currentMemberGroupId")?.getAsIntOrNull()
            )
        }

        /**
         * Writes back under the same keys the deserializer reads, so a serialized user can be
         * parsed again by this adapter.
         */
        override fun serialize(src: InfraUser,
                               typeOfSrc: Type,
                               context: JsonSerializationContext): JsonElement = JsonObject().apply {
            // addPropertyIfNotNull skips null values, so unset optional fields are left out of the
            // object rather than written as JSON null.
            addPropertyIfNotNull("mandator.editApiKey", src.mandatorEditApiKey)
            addPropertyIfNotNull("mandator.apiKey", src.mandatorApiKey)
            addPropertyIfNotNull("mandator.name", src.mandatorName)
            addPropertyIfNotNull("mandator.id", src.mandatorId)
            addPropertyIfNotNull("id", src.id)
            // Passes the list to the Gson context, so each Layer is written by whatever adapter
            // Gson has for that type.
            addPropertyIfNotNull("availableLayers", context.serialize(src.availableLayers))
            addPropertyIfNotNull("avatarImagePath", src.avatarImagePath)
            addPropertyIfNotNull("firstname", src.firstname)
            addPropertyIfNotNull("lastname", src.lastname)
            addPropertyIfNotNull("email", src.email)
            addPropertyIfNotNull("username", src.username)
            addPropertyIfNotNull("password", src.password)
            addPropertyIfNotNull("memberGroups", context.serialize(src.memberGroups))
            addPropertyIfNotNull("currentMemberGroupId", src.currentMemberGroupId)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfraUser> {
            override fun createFromParcel(parcel: Parcel) = InfraUser(parcel)
            override fun newArray(size: Int) = arrayOfNulls<InfraUser?>(size)
        }
    }
}
