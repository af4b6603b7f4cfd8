// The host's example: plays the part of ZombieBuddy, the game's Lua scripts, its frame loop and
// Viewpoint over the stand-ins in stubs/. It adds no behaviour of the mod.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.zed_0xff.zombie_buddy.Exposer;
import me.zed_0xff.zombie_buddy.Patch;
import viewpoint.models.Models;
import zombie.core.skinnedmodel.model.IsoObjectModelDrawer;
import zombie.iso.IsoCamera;
import zombie.iso.fboRenderChunk.FBORenderCell;
import zombie.scripting.ScriptManager;

/** Usage: Host [modRoot] < calls, one a line: Lua-style calls such as DES_HS_R.hide(0), or frame CX CY CZ. */
public final class Host {
    /**
     * Matches a whole line as Name.method(args): group 1 is the exposed name, group 2 the method
     * and group 3 the raw argument text; the greedy .* makes group 3 run to the last ')'.
     */
    static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
    /**
     * Each match is one argument: group 1 is the text of a double-quoted string, which may hold
     * commas and has no escapes, and group 2 is any other run without commas or spaces; f(0, "a
     * b") gives "0" and "a b".
     */
    static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|([^,\\s]+)");
    static final List<Class<?>> patches = new ArrayList<>();

    public static void main(String[] a) throws Exception {
        Path root = Path.of(a.length > 0 ? a[0] : ".");
        Properties info = new Properties();
        try (Reader r = Files.newBufferedReader(root.resolve("mod.info"))) { info.load(r); }
        // Model scripts are loaded before the mod's Main runs and before any call or frame.
        ScriptManager.instance.load(root.resolve("media/scripts"));
        String pkg = info.getProperty("javaPkgName");
        // javaPkgName names the package that the loader below takes from the jar, and javaJarFile
        // is the jar's path relative to the root.
        Path jar = root.resolve(info.getProperty("javaJarFile"));
        // The mod's package comes from its jar alone, the hosts' classes from this program.
        ClassLoader mod = new URLClassLoader(new URL[] { jar.toUri().toURL() }, Host.class.getClassLoader()) {
            // Names under the mod's package are defined from the jar even when the parent loader
            // could supply them; every other name goes parent-first, so the mod sees this
            // program's game and library classes. The lock and the findLoadedClass check keep a
            // class from being defined twice.
            @Override protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(n)) {
                    Class<?> c = findLoadedClass(n);
                    return c != null ? c : n.startsWith(pkg + ".") ? findClass(n) : super.loadClass(n, resolve);
                }
            }
        };
        // Main runs before any input, so whatever it exposes is in Exposer.exposed before a call
        // line is looked up.
        mod.loadClass(pkg + ".Main").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        // Loads every .class entry under the package's folder, nested packages included, turning
        // a/b/C.class into a.b.C, and keeps the classes annotated @Patch.
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (JarEntry e : Collections.list(jf.entries())) {
                String n = e.getName();
                if (!n.startsWith(pkg.replace('.', '/') + "/") || !n.endsWith(".class")) continue;
                Class<?> c = mod.loadClass(n.substring(0, n.length() - 6).replace('/', '.'));
                if (c.isAnnotationPresent(Patch.class)) patches.add(c);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Each non-blank line is one command, and a failing one is printed and skipped, so one bad
        // line does not end the run.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                // Fewer than three numbers after "frame" makes frame throw, and the error is
                // reported below.
                if (line.startsWith("frame ")) frame(line.substring(6).trim().split("\\s+"));
                else call(line);
            } catch (Exception e) {
                System.out.println("cannot run '" + line + "': " + e);
            }
        }
    }

    /** A Lua call: numbers arrive as double, true/false as boolean, nil as null. */
    static void call(String line) throws Exception {
        Matcher c = CALL.matcher(line);
        if (!c.matches()) throw new IllegalArgumentException("not a call");
        Class<?> cls = Exposer.exposed.get(c.group(1));
        if (cls == null) throw new IllegalArgumentException(c.group(1) + " is not exposed");
        List<Object> args = new ArrayList<>();
        // Quoted text stays a String, nil becomes null, true/false becomes a Boolean, and anything
        // else must parse as a Double or the line fails; hide(0) passes 0.0, so target parameters
        // must accept a Double, such as double, and an int parameter makes invoke throw.
        for (Matcher m = ARG.matcher(c.group(3)); m.find(); ) {
            String t = m.group(2);
            args.add(t == null ? m.group(1) : t.equals("nil") ? null : t.equals("true") || t.equals("false")
                ? Boolean.valueOf(t) : Double.valueOf(t));
        }
        // The first public method with the right name and argument count is invoked with a null
        // receiver, so it must be static; overloads with the same count are not told apart, since
        // getMethods has no fixed order.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(c.group(2)) || m.getParameterCount() != args.size()) continue;
            Object r = m.invoke(null, args.toArray());
            // Results are printed only for non-void methods, and a null result prints as "null".
            if (m.getReturnType() != void.class) System.out.println(r);
            return;
        }
        throw new NoSuchMethodException(c.group(2) + " with " + args.size() + " arguments");
    }

    /** One game frame with the Viewpoint camera at CX CY CZ; prints what was drawn. */
    static void frame(String[] cam) throws Exception {
        Models.Snapshot s = new Models.Snapshot(Float.parseFloat(cam[0]), Float.parseFloat(cam[1]), Float.parseFloat(cam[2]));
        // Advanced first because the iso patch draws at most once per frame and player, as
        // RulesTest shows; without this a repeated frame would draw nothing.
        IsoCamera.frameState.frameCount++;
        IsoObjectModelDrawer.drawn.clear();
        // The game's pass runs first and its @OnExit advice afterwards, as after the patched
        // method returns.
        new FBORenderCell().renderMovingObjects();
        exits(FBORenderCell.class.getName(), "renderMovingObjects");
        // The snapshot empties the model list, then s is passed as argument 0 to any exit
        // parameter annotated @Patch.Argument(0).
        Models.snapshot(s);
        exits(Models.class.getName(), "snapshot", s);
        System.out.println("frame " + IsoCamera.frameState.frameCount);
        for (IsoObjectModelDrawer.Draw d : IsoObjectModelDrawer.drawn) {
            System.out.printf("  iso %s at (%.2f, %.2f, %.2f) rot (%.1f, %.1f, %.1f) scale %.3f%n",
                d.script(), d.x(), d.y(), d.z(), d.rotate().x, d.rotate().y, d.rotate().z, d.scale());
        }
        List<Models.Entry> es = s.scene.models.entries;
        for (int i = 0; i < es.size(); i++) {
            Models.Entry e = es.get(i);
            // Each Viewpoint entry in the order it was added, with its translation column m30..m32
            // and its cull mode, ints[2].
            System.out.printf("  vp %d %s at (%.2f, %.2f, %.2f) cull %d%n", i, e.mesh.name,
                e.matrix.m30(), e.matrix.m31(), e.matrix.m32(), e.ints[2]);
        }
    }

    /** As ZombieBuddy's advice: the @Patch.OnExit methods of the patches of that method, arguments bound. */
    static void exits(String cls, String method, Object... args) throws Exception {
        // Patches are matched on the annotation's class and method names as strings, and every
        // public @OnExit method of each match is invoked, in getMethods order.
        for (Class<?> p : patches) {
            Patch at = p.getAnnotation(Patch.class);
            if (!at.className().equals(cls) || !at.methodName().equals(method)) continue;
            for (Method m : p.getMethods()) {
                if (!m.isAnnotationPresent(Patch.OnExit.class)) continue;
                // A parameter without @Patch.Argument gets null, which makes invoke throw for a
                // primitive; an annotated one gets args[value], and an index past the arguments
                // given throws.
                Object[] bound = new Object[m.getParameterCount()];
                for (int i = 0; i < bound.length; i++) {
                    Patch.Argument arg = m.getParameters()[i].getAnnotation(Patch.Argument.class);
                    if (arg != null) bound[i] = args[arg.value()];
                }
                // The receiver is null, so @OnExit methods must be static.
                m.invoke(null, bound);
            }
        }
    }
}
