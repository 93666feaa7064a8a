/*
 * Reads values from ConfigManager.config and inserts lines into a YAML-style file under a dotted
 * key path. getPrefix and getSuffix build "Groups.<rank>.prefix" or "suffix" paths for getString,
 * while addLines buffers the whole file, walks the path one key per nesting level, then writes the
 * buffer back over the file.
 */
package uwu.smsgamer.uwutimer.utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;

import uwu.smsgamer.uwutimer.configs.ConfigManager;

public class ConfigUtils {

    public static String getString(String path) {
        return ConfigManager.config.getString(path);
    }

    public static String getPrefix(String rank) {
        return getString("Groups." + rank + ".prefix");
    }

    public static String getSuffix(String rank) {
        return getString("Groups." + rank + ".suffix");
    }

    public static void addLines(String dataFolder, String fileName, String look, String[] put) {
        String[] keys;
        try {
            keys = look.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Something wrong...");
            return;
        }

        int check = 0;
        boolean done = false;
        try {

            BufferedReader file = new BufferedReader(new FileReader(dataFolder + "/" + fileName));
            String line;
            StringBuffer inputBuffer = new StringBuffer();

            while ((line = file.readLine()) != null) {
                inputBuffer.append(line);
                if (done) {
                    inputBuffer.append('\n');
                    continue;
                }
                // Key number check must start at column check*2, so two-space indentation per
                // level is assumed, and the test is a prefix match, so "admin" also matches
                // "administrators"; e.g. "Groups.admin" matches "Groups:" then "  admin:".
                if (line.startsWith(keys[check], check * 2)) {
                    // On the last key, the put lines follow it at that key's own indentation, and
                    // later lines are copied unchanged.
                    if (check + 1 >= keys.length) {
                        String space = "";
                        for (int i = 0; i < check; i++) {
                            space += "  ";
                        }
                        String toPut = "";
                        for (String s : put) {
                            toPut += "\n" + space + s;
                        }
                        inputBuffer.append(toPut);
                        inputBuffer.append('\n');
                        done = true;
                    } else {
                        inputBuffer.append('\n');
                    }
                    check++;
                    continue;
                }
                inputBuffer.append('\n');
            }
            file.close();


            // If the path never fully matches, the file is rewritten with its original lines, each
            // ending in a newline.
            FileOutputStream fileOut = new FileOutputStream(dataFolder + "/" + fileName);
            fileOut.write(inputBuffer.toString().getBytes());
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Problem reading file.");
        }
    }
}
