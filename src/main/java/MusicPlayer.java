/*
 * Plays MIDI resources through a single MMAPI Player. play loads and prefetches a track without
 * starting it, startLoop starts it, stop halts it, and release frees it. Calls other than play
 * need a loaded player, and every failure is only printed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class MusicPlayer {
	Player player ;
    public MusicPlayer() {}

    public void play(int n) {
        // Track n is read from the resource named music<n>.mid, resolved relative to this class.
        String name = "music" +n+ ".mid";
        InputStream is = null;
        try {
                is = this.getClass().getResourceAsStream(name);
                if (player == null) {
                    player = Manager.createPlayer(is, "audio/midi");
                } else {
                    // The earlier player is stopped and closed before the new one replaces it.
                    release();
                    player = Manager.createPlayer(is, "audio/midi");
                }
                player.realize();
                player.prefetch();                
                is.close();
                is = null;
        } catch (Exception e) {
                System.out.println("HolmesMusic Error 01");
                // Closes the stream when creating, realizing or prefetching the player failed.
                try { is.close(); } catch (Exception e2) {}
        }
    }

    public void startLoop(int n) {
        try {
                // Under MMAPI a count of -1 loops without end and 0 is rejected; the resulting
                // exception is caught and printed.
                player.setLoopCount(n);
                player.start();
        } catch (Exception e) { System.out.println("HolmesMusic Error 02"); }
    }

    public void stop() {
        try {
                player.stop();
        } catch (Exception e) { System.out.println("HolmesMusic Error 03"); }
    }

    public void release() {
        try {
                player.stop();
        } catch (Exception e)  { System.out.println("HolmesMusic Error 04"); }
        try {
                player.close();
        } catch (Exception e)  { System.out.println("HolmesMusic Error 05"); } 
    player = null;
    }  

}
