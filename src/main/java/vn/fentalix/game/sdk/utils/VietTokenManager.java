/*
 * Keeps sign-in tokens as one whitespace-separated text file in a folder under the app's private
 * files directory, creating the folder and file when they are missing. saveVietIdToken,
 * deleteVietIdToken and getVietIdToken each call checkFileExist first, read the whole file through
 * readFile, and then append to, rewrite or split that text. They print and swallow every error, so
 * callers never get an exception; getVietIdToken returns an empty array on failure.
 */
package vn.fentalix.game.sdk.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import vn.fentalix.game.sdk.MobiSdkApplication;

public class VietTokenManager {
    private static final String PATH = "MySoha";
    private static final String FILE = "token.soha";

    // The token file stays in the app's private files folder, out of other apps' reach.
    private static File folder() {
        return new File(MobiSdkApplication.getInstance().getFilesDir(), PATH);
    }

    public static void checkFileExist() throws IOException {
        File folder = folder();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, FILE);
        if (!file.exists())
            file.createNewFile();
    }

    public static void saveVietIdToken(String saveToken) {
        try {
            checkFileExist();
            File file = new File(folder(), FILE);
            String temp = readFile(file);
            // This is a substring test, so a token whose text already appears anywhere in the file
            // is not appended again; an empty token always counts as present.
            if (temp.contains(saveToken)) {
                return;
            }
            // Opens the file in append mode, and the leading space keeps tokens apart: saving "a"
            // and then "b" leaves " a b".
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(" " + saveToken);
            bufferedWriter.close();
            Log.e("stk", "inserted token:" + saveToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteVietIdToken(String token) {
        try {
            checkFileExist();
            File file = new File(folder(), FILE);
            String temp = readFile(file).trim();
            if (!temp.contains(token)) {
                return;
            }
            // Removes every occurrence of the token text; the doubled spaces left behind do no
            // harm because getVietIdToken splits on runs of whitespace.
            temp = temp.replace(token, "");
            temp = temp.trim();
            // Without the append flag the file is truncated, so the trimmed remainder replaces the
            // old contents entirely.
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(temp);
            bufferedWriter.close();
            Log.e("stk", "deleted token:" + token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] getVietIdToken() {
        try {
            checkFileExist();
            File file = new File(folder(), FILE);
            String temp = readFile(file).trim();
            // An empty file gives an empty array rather than the single empty string that split
            // would return.
            if (temp.equals("")) {
                return new String[]{};
            } else {
                // Splits on any run of spaces or newlines, so " a  b\nc" yields ["a", "b", "c"]
                // after the trim.
                return temp.split("\\s+");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{};
    }

    public static String readFile(File file) {
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                // readLine drops line ends, so a newline is added back to keep tokens on separate
                // lines apart.
                text.append('\n');
            }
            br.close();
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read failure returns "", and callers treat that the same as an empty file.
        return "";
    }
}
