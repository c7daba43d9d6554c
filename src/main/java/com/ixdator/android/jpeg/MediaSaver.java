/*
 * Writes a bitmap as an image file under the public Pictures directory and registers it with the
 * media store, or copies a content URI's bytes into a private app file. saveBitmap picks the
 * extension, MIME type and compression format from SaveFormat, compresses to a timestamp-named
 * file, then inserts a MediaStore row pointing at that path and returns its URI. copyUriToFile
 * streams the source through a fixed buffer and returns the new file's absolute path. Both methods
 * turn any Throwable into a null result, so callers test for null rather than catching.
 */
package com.ixdator.android.jpeg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Saving bitmap to media store DB.
 */
public final class MediaSaver {

    public static final MediaSaver INSTANCE = new MediaSaver();

    private MediaSaver() {
    }

    /**
     * Returns the inserted media URI, or null when any step fails; an unknown or null format
     * throws inside the try and so also ends as null.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String directoryName, SaveFormat saveFileFormat) {
        Uri uri = null;

        try{

            // save file
            final File imageFile;
            {
                String extension;
                String mimeType;
                Bitmap.CompressFormat format;
                switch(saveFileFormat){
                    case PNG:
                        extension = ".png";
                        mimeType = "image/png";
                        format = Bitmap.CompressFormat.PNG;
                        break;
                    case JPG:
                        extension = ".jpg";
                        mimeType = "image/jpeg";
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    case JPEG:
                        extension = ".jpeg";
                        mimeType = "image/jpeg";
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    default:
                        throw new IllegalStateException();
                }

                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir = new File(dir, directoryName);

                new StringBuilder("before mkdirs : ")
                        .append(dir.getAbsolutePath()).append(" exists : ").append(dir.exists());

                // Creates the named child of Pictures and any missing parents; if it cannot be
                // made, opening the output stream below throws and the method returns null.
                dir.mkdirs();

                new StringBuilder("after- mkdirs : ")
                        .append(dir.getAbsolutePath()).append(" exists : ").append(dir.exists());

                // Names the file by current milliseconds plus the chosen extension, so 123456 with
                // JPG gives 123456.jpg.
                String imageName = System.currentTimeMillis() + extension;
                imageFile = new File(dir, imageName);
                try (FileOutputStream output = new FileOutputStream(imageFile)) {
                    // Quality 100 is the top of the 0 to 100 range; PNG is lossless and ignores
                    // it.
                    bitmap.compress(format, 100, output);
                    output.flush();
                }

                // add to media DB
                {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                    // The stream is already closed here, so lastModified reads the finished write
                    // time in milliseconds.
                    values.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                    
                    // The row points at the file through its absolute path in DATA; a null from
                    // insert is passed back to the caller as is.
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    new StringBuilder("save-completed : ")
                            .append(imageName).append(", ").append(uri);
                }
            }
        }catch (Throwable ignored){
            uri = null;
        }

        return uri;
    }

    public static String copyUriToFile(Context context, Uri srcUri, String dstFileName) {
        String fileName = null;
        try(InputStream input = context.getContentResolver().openInputStream(srcUri);
            FileOutputStream output = context.openFileOutput(dstFileName, Context.MODE_PRIVATE)){
            final byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns -1. A 10000-byte source is read as
            // 4096, 4096 and 1808. An IOException from read ends the copy, and the outer catch
            // turns it into a null result.
            for(;;){
                final int count = input.read(buffer);
                if(-1 == count) break;
                output.write(buffer, 0, count);
            }
            output.flush();

            // getFileStreamPath resolves the same name in the directory openFileOutput wrote to,
            // giving the path returned to the caller.
            File tempFile = context.getFileStreamPath(dstFileName);
            fileName = tempFile.getAbsolutePath();
        }
        catch (Throwable ignored){
            fileName = null;
        }
        return fileName;
    }
}
