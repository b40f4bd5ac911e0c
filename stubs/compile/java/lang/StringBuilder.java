// Stand-in used only while compiling phone code: javac 17 turns every string concatenation into
// StringBuilder calls, a class the CLDC 1.1 API jar has not. It is read from the source path and
// never compiled into the game (-implicit:none); at run time the JDK's own class answers.
// Game code writes StringBuffer.
package java.lang;

public final class StringBuilder {
    public StringBuilder() {
    }

    public StringBuilder(String s) {
    }

    public StringBuilder append(String s) {
        return this;
    }

    public StringBuilder append(Object o) {
        return this;
    }

    public StringBuilder append(char c) {
        return this;
    }

    public StringBuilder append(int i) {
        return this;
    }

    public StringBuilder append(long l) {
        return this;
    }

    public StringBuilder append(float f) {
        return this;
    }

    public StringBuilder append(double d) {
        return this;
    }

    public StringBuilder append(boolean b) {
        return this;
    }

    public String toString() {
        // Gives null here; the JDK's StringBuilder returns the appended text.
        return null;
    }
}
