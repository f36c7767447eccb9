// Stand-in for Minecraft's OptionInstance: only the members GrimForge calls.
package net.minecraft.client;

/** One option's current value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) { this.value = initial; }

    public T m_231551_() { return value; }

    /**
     * Stores any value; the game's set validates it first and calls the option's update hook.
     */
    public void m_231514_(T value) { this.value = value; }
}
