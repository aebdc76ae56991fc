package com.fensaria.mjstar31;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the lines that the native game's stand-in prints ("game: Method(args)"),
 * still passing every line on to the real standard output.
 */
public final class NativeCalls extends PrintStream {
    private static final List<String> heard = new ArrayList<String>();

    private NativeCalls(PrintStream out) {
        super(out, true);
    }

    /** Starts recording (once per JVM) and forgets what was heard before. */
    public static synchronized void clear() {
        if (!(System.out instanceof NativeCalls)) {
            System.setOut(new NativeCalls(System.out));
        }
        heard.clear();
    }

    /** The calls heard since clear(), without the "game: " prefix. */
    public static synchronized List<String> heard() {
        return new ArrayList<String>(heard);
    }

    /** True when a call heard since clear() starts with the given text, e.g. "ClickBackBtn(". */
    public static synchronized boolean heard(String call) {
        for (String line : heard) {
            if (line.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void println(String line) {
        if (line != null && line.startsWith("game: ")) {
            synchronized (NativeCalls.class) {
                heard.add(line.substring("game: ".length()));
            }
        }
        super.println(line);
    }
}
