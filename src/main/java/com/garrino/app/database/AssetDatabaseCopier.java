/*
 * Copies a database file packaged in the app assets to a target file byte for byte, overwriting
 * the target. try-with-resources closes both streams. An IOException is only printed, so callers
 * get no sign that the copy failed or stopped partway.
 */
package com.garrino.app.database;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetDatabaseCopier {

    public static void copyFromAssets(Context context, File dbFile, String databaseName) {
        try (DataInputStream dis = new DataInputStream(context.getAssets().open(databaseName));
             DataOutputStream dos = new DataOutputStream(new FileOutputStream(dbFile))) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = dis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
