/*
 * Static console logger with one switch per category. Every category goes through write, which can
 * also keep recent messages in a 20-slot ring buffer and cap how many lines are emitted.
 */
package unnamed;

public class Log {
    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean traceEnabled=false;
    public static boolean memoryEnabled=false;
    public static boolean bufferEnabled = false;
    private static int bufferIndex = 0;
    private static String[] buffer = new String[20];
    /**
     * A value of -1 means no limit. resetLimit sets it to the buffer length, and it counts down
     * only while buffering is on. With both in effect, exactly 20 more messages are printed, then
     * output stops until the next reset.
     */
    private static int remainingLines = -1;
    public static boolean timingEnabled = true;
    private static long startTime = -1;
    private static long lastTime = -1;

    public static void resetLimit() {
        remainingLines = buffer.length;
    }
    
    private static void write(String msg) {
        if (remainingLines != 0) {
            System.out.println(msg);
        }

        if (bufferEnabled && remainingLines!=0) {
            buffer[bufferIndex++] = msg + "\n";
            // Wrapping the index overwrites the oldest entry, so the buffer keeps the last 20
            // messages.
            if (bufferIndex == buffer.length) {
                bufferIndex = 0;
            }
            if ( remainingLines > 0) {
                --remainingLines;
            }
        }
    }
    
    
    public static void logElapsed(String msg) {
        if (timingEnabled) {
            long time = System.currentTimeMillis();
            if (startTime == -1) {
                startTime = time;
            }
            lastTime = time;
            write(Long.toString(time - startTime) + ":" + msg);
        }
    }

    public static void logDelta(String msg) {
        if (timingEnabled) {
            long time = System.currentTimeMillis();
            // Measured from the time recorded by the most recent logElapsed call; this method
            // never updates that time.
            write(Long.toString(time - lastTime) + ":" + msg);
        }
    }

    public static void logDebug(String msg) {
        if(debugEnabled) {
        write(msg);
        }
    }

    public static void logInfo(String msg) {
        if(infoEnabled) {
        write(msg);
        }
    }

    public static void logVerbose(String msg) {
        if (verboseEnabled) {
            write(msg);
        }
    }

    public static void logMemory(){
	if(memoryEnabled){
		// Collecting first makes the free figure show memory left after garbage has been
		// reclaimed.
		System.gc();
		long total=Runtime.getRuntime().totalMemory();
		long free=Runtime.getRuntime().freeMemory();
		write("setImages -- Total mem " + Long.toString(total) + " free " + Long.toString(free));
	}
    }
}
