package sk.velvilia.spkomunikator

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the device contacts into JSON.
 */
class ContactManager(val context: Context) {

    @Throws(JSONException::class)
    fun printContactsFull(): JSONArray? {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        )
            throw PermissionNotGrantedException("Aplikácia nemá pridelené povolenie na čítanie kontaktov.")
        val data = JSONArray()
        val cResolver = context.contentResolver
        // A null cursor from the resolver throws NullPointerException here.
        val cursor =
            cResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)!!
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val item = JSONObject()
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                item.put("id", id)
                item.put(
                    "name",
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                )
                // HAS_PHONE_NUMBER comes back as a numeric string such as "0" or "1". A zero means
                // the contact gets no "mobile" key.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // One row per phone number, filtered by this contact's id.
                    val pCursor =
                        cResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id),
                            null
                        )!!
                    val obj = JSONArray()
                    while (pCursor.moveToNext()) {
                        val number =
                            pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        val idPhone =
                            pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                        val tmp = JSONObject()
                        tmp.put("number", number)
                        tmp.put("id", idPhone)
                        obj.put(tmp)
                    }
                    item.put("mobile", obj)
                    pCursor.close()
                }
                // This cursor may be null. When it is null or empty, the item gets no "email" key.
                val cEmail = cResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    arrayOf(id),
                    null
                )
                if (cEmail != null && cEmail.count > 0) {
                    val obj = JSONArray()
                    while (cEmail.moveToNext()) {
                        val email =
                            cEmail.getString(cEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1))
                        val emailId =
                            cEmail.getString(cEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID))
                        val tmp = JSONObject()
                        tmp.put("address", email)
                        tmp.put("id", emailId)
                        obj.put(tmp)
                    }
                    item.put("email", obj)
                    cEmail.close()
                } else {
                    // The cursor is closed even when it holds no rows.
                    cEmail?.close()
                }
                data.put(item)
            }
            cursor.close()
            return data
        }
        cursor.close()
        return null
    }
}
