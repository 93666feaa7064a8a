// Plays the Minecraft server's part at a console (no such server is served here): loads the
// plug-in, reads "<sender> <command> [args...]" lines from standard input, and ticks the
// scheduler 20 times a second, running each line on the same thread, between two ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Start {
    private Start() {
    }

    /** With the argument PlaceholderAPI, an enabled plug-in of that name is there too. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out::println);
        if (Arrays.asList(args).contains("PlaceholderAPI"))
            server.addPlugin("PlaceholderAPI", () -> true);
        server.load(new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("console stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; )
                if (!run(server, line.trim().split("\\s+", 2)))
                    System.exit(0);
            server.getScheduler().tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Runs one line, sender and command; false once the console says stop. */
    private static boolean run(StandInServer server, String[] line) {
        if (line.length < 2)
            return true;
        if (!line[0].equalsIgnoreCase("console")) {
            server.command(server.join(line[0]), line[1]);
            return true;
        }
        String[] words = line[1].split("\\s+");
        if (words[0].equalsIgnoreCase("stop"))
            return false;
        if (words[0].equalsIgnoreCase("op") && words.length == 2)
            server.join(words[1]).setOp(true);
        else if (words[0].equalsIgnoreCase("perm") && words.length == 4)
            server.join(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
        else
            server.command(server.getConsoleSender(), line[1]);
        return true;
    }
}
