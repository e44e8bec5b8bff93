/*
 * Copies streams into private app files and finds game version templates by file name, in either
 * app storage or the bundled assets.
 */
package com.garronex.detectivenotepad;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {

    /*
        Stream utilities
    */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int size;
        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
        while((size = input.read(buffer)) != -1) {
            output.write(buffer, 0, size);
        }
    }

    public static InputStream getCopyFromStream(InputStream input, String filename, Context context) throws IOException {
        // Try-with-resources closes the file before it is reopened for reading; MODE_PRIVATE
        // replaces any earlier content.
        try (FileOutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            copyStream(input, output);
        }
        return context.openFileInput(filename);
    }


    /*
        File checking
    */
    public static List<String> getGameVersionFiles(Context context, boolean checkAssets) {
        List<String> gameVersions = new ArrayList<>();
        try {
            for(String file: (checkAssets ? context.getAssets().list("") : context.getFilesDir().list()) ) {
                // See if file is a version template
                String[] contents = file.split("-");
                // For example, "US-template.txt" splits into ["US", "template.txt"] and adds "US".
                // "My-Game-template.txt" has "Game" at index 1 and is not listed.
                if(contents.length != 1 && contents[1].equals("template.txt")) {
                    gameVersions.add(contents[0]);
                }
            }
        } catch(IOException e) {
            // A listing failure returns null rather than an empty list.
            gameVersions = null;
        }
        return gameVersions;
    }

    public static List<String> getGameVersionFiles(Context context) {
        return getGameVersionFiles(context, false);
    }

    public static boolean isInGameVersionFiles(String file, Context context) {
        // Only the bundled assets are checked, not app storage.
        List<String> files = getGameVersionFiles(context, true);
        for(String f: files) {
            if(f.equals(file)) return true;
        }
        return false;
    }
}
