// Stand-in for the Mobile Media API's VideoControl interface, which MicroEmulator lacks.
// The game only casts to it; MicroEmulator plays no video, so nothing more is needed.
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Empty, unlike the Mobile Media API interface, which declares initDisplayMode, setDisplayLocation
 * and setVisible.
 */
public interface VideoControl extends Control {
}
