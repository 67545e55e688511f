// Stand-in for the game's native engine (libengine, not rebuilt here): the Robolectric shadows in
// this folder take the place of every native method and record each call, in order, with its
// arguments, in this one log.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine
{
    public static final class Call
    {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString()
        {
            String a = Arrays.deepToString(args);
            return name + "(" + a.substring(1, a.length() - 1) + ")";
        }
    }

    private static final List<Call> sLog = new ArrayList<Call>();

    static void record(String name, Object... args)
    {
        synchronized (sLog)
        {
            sLog.add(new Call(name, args));
        }
    }

    public static List<Call> calls()
    {
        synchronized (sLog)
        {
            return new ArrayList<Call>(sLog);
        }
    }

    /** The calls of that name, e.g. named("purchaseFinished"). */
    public static List<Call> named(String name)
    {
        List<Call> found = new ArrayList<Call>();
        for (Call c : calls())
            if (c.name.equals(name))
                found.add(c);
        return found;
    }

    /** The calls as text, e.g. "adFinished(12)", in order. */
    public static List<String> lines()
    {
        List<String> lines = new ArrayList<String>();
        for (Call c : calls())
            lines.add(c.toString());
        return lines;
    }

    public static void clear()
    {
        synchronized (sLog)
        {
            sLog.clear();
        }
    }
}
