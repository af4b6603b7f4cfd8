package pelmetra;

import me.zed_0xff.zombie_buddy.Exposer;

/** Entry point loaded by ZombieBuddy; registers the script-callable bridge. */
public final class Main {
    /**
     * Must run before scripts call DES_HS_R; it only registers the class.
     */
    public static void main(String[] args) {
        // The bridge is exposed to scripts as DES_HS_R.
        Exposer.exposeClass(Bridge.class, "DES_HS_R");
        System.out.println("[DES_HeliScene] 3D heli renderer bridge loaded");
    }
}
