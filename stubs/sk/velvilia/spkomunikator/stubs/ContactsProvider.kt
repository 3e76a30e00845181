package sk.velvilia.spkomunikator.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import java.io.File
import org.json.JSONArray

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts). It serves the
 * contacts of the JSON file named by the system property spk.contacts, e.g.
 * [{"name": "Ján Novák", "numbers": ["+421900123456"], "emails": ["jan@example.sk"]}],
 * and answers the queries of ContactManager: the contacts, and the phones or e-mails of one
 * contact (selection "contact_id = ?").
 */
class ContactsProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val contacts = System.getProperty("spk.contacts")?.let { JSONArray(File(it).readText()) } ?: JSONArray()
        val kind = when (uri) {
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI -> "numbers"
            ContactsContract.CommonDataKinds.Email.CONTENT_URI -> "emails"
            else -> null
        }
        if (kind == null) {
            val cursor = MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER))
            for (i in 0 until contacts.length()) {
                val contact = contacts.getJSONObject(i)
                val hasNumber = (contact.optJSONArray("numbers")?.length() ?: 0) > 0
                cursor.addRow(arrayOf("${i + 1}", contact.getString("name"), if (hasNumber) "1" else "0"))
            }
            return cursor
        }
        // Data rows are numbered across all contacts, as the provider's own ids are.
        val cursor = MatrixCursor(arrayOf(ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1))
        var rowId = 0
        for (i in 0 until contacts.length()) {
            val values = contacts.getJSONObject(i).optJSONArray(kind) ?: JSONArray()
            for (j in 0 until values.length()) {
                rowId++
                if (selectionArgs == null || selectionArgs[0] == "${i + 1}") {
                    cursor.addRow(arrayOf("$rowId", "${i + 1}", values.getString(j)))
                }
            }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
