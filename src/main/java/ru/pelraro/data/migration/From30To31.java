/*
 * Undoes layered encryption of stored account passwords. migrate walks every accounts row in
 * order_number order, and migrateAccount hands each non-null password to decryptPassword.
 * decryptPassword keeps Base64-decoding and DES-decrypting while the text still passes isBase64,
 * for at most 20 rounds. Only a password that changed is written back by updatePassword, matched
 * on the row's _id.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ru.pelraro.utils.Base64Coder;

/**
 * Тут просто двойное шифрование раскручивается
 */
public class From30To31 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        Cursor cursor = null;
        try {
            // The cursor is closed in finally even when an update throws, and the exception still
            // propagates out of migrate.
            cursor = database.query("accounts", null, null, null, null, null, "order_number");
            if (cursor.moveToFirst()) {
                do {
                    migrateAccount(cursor, database);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void migrateAccount(Cursor cursor, SQLiteDatabase database) {
        final String accountName = cursor.getString(cursor.getColumnIndex("_id"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        if (password != null) {
            String decryptedPassword = decryptPassword(password);
            // Equal strings mean nothing could be unwrapped, so the row is not rewritten.
            if (!password.equals(decryptedPassword)) {
                updatePassword(accountName, decryptedPassword, database);
            }
        }
    }

    void updatePassword(String accountName, String decryptedPassword, SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        cv.put("password", decryptedPassword);
        database.update("accounts", cv, "_id=?", new String[]{accountName});
    }

    private String decryptPassword(String password) {
        int count = 20; // маееееелкая дельта шанс, что у нас паролей таких "замечательных" 20 штук
        // A round needs padded Base64 text and budget left. A null result stops the loop and keeps
        // the last good value.
        while (isBase64(password) && count > 0) {
            String decryptedPassword = decryptDes(password, "password");
            if (decryptedPassword == null) {
                break;
            }
            password = decryptedPassword;
            count--;
        }
        return password;
    }

    /**
     * Builds a DES key from the UTF-8 bytes of key, Base64-decodes message and decrypts it into a
     * UTF-8 string. Any failure, such as bad Base64, a bad key or bad padding, is printed and
     * returned as null.
     */
    public static String decryptDes(String message, String key) {
        try {
            DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(spec);

            byte[] encryptedWithoutB64 = Base64Coder.decode(message);

            Cipher cipher = Cipher.getInstance("DES");// cipher is not thread safe
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextPwdBytes = cipher.doFinal(encryptedWithoutB64);

            return new String(plainTextPwdBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isBase64(String string) {
        // The text must end in padding, so "abc=" matches while "abcd" and the empty string do
        // not.
        Pattern p = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)$");
        Matcher m = p.matcher(string);
        return m.matches();
    }

}
