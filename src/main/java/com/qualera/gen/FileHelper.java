/*
 * Static helpers that read an asset or an app-internal file fully into memory, or write a string
 * to a file. Readers copy the stream in 1024-byte chunks into a ByteArrayOutputStream and decode
 * once at the end with the platform default charset, so a multi-byte character split across chunks
 * still decodes whole. I/O failures are caught inside each helper, which then returns its starting
 * value: an empty string, or null for a bitmap.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
    /**
     * createNewFile does nothing when the file exists, so its content is kept; the File is
     * returned even if creation failed.
     */
    public static File createFile(Context context, String fileName){
        File file = new File(context.getFilesDir(), fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * With encode set, the raw bytes come back as Base64 text using Base64.DEFAULT, which inserts
     * line breaks; otherwise they are decoded as text.
     */
    public static String readAssetEncoded(Context context, String fileName, boolean encode) {
        String text = "";
        AssetManager assetManager = context.getAssets();
        try {
            InputStream fis = assetManager.open(fileName);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int n = 0;
            //Read file into variable buffer, and get byte count
            while((n = fis.read(buffer)) > 0){
                //Writes bytes from the specified byte array to this ByteArrayOutputStream
                outputStream.write(buffer, 0, n);
            }
            // text is set only after the whole asset is read, so a failure midway returns an empty
            // string rather than part of the content.
            text = (encode ? Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT) : outputStream.toString());
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String readFile(File file) {
        String text = "";
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n = 0;
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            //Read file into variable buffer, and get byte count
            while((n = fis.read(buffer)) >= 0) {
                // The bytes are decoded once, at the end, with the platform charset.
                builder.write(buffer, 0, n);
            }
            text = builder.toString();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void writeFile(File file, String content) {
        try {
            // append is false, so any existing content is replaced; FileWriter encodes with the
            // platform default charset.
            FileWriter fw = new FileWriter(file, false);
            fw.write(content);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads like readFile but from the asset manager; a missing or unreadable asset gives an empty
     * string with nothing printed.
     */
    public static String readAssetText(Context context, String fileName) {
        String text = "";
        AssetManager assetManager = context.getAssets();
        BufferedReader in = null;
        try {
            InputStream fis = assetManager.open(fileName);
            byte[] buffer = new byte[1024];
            int n = 0;
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            //Read file into variable buffer, and get byte count
            while((n = fis.read(buffer)) >= 0) {
                //Append read bytes, decoded together below
                builder.write(buffer, 0, n);
            }
            text = builder.toString();
            fis.close();
        } catch (IOException e) {
            // fall back to the text assigned so far
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
        return text;
    }

    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap icon = null;
        AssetManager assetManager = context.getAssets();
        try {
            InputStream fis = assetManager.open(fileName);
            // decodeStream returns null when the asset is not a decodable image, so callers get
            // null for that as well as for an I/O failure.
            icon = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return icon;
    }
}
