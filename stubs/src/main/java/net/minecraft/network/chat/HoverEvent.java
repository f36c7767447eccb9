// Stand-in for Minecraft's HoverEvent: only the members GrimForge calls.
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {}
    }

    public final Action<?> action;
    public final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }
}
