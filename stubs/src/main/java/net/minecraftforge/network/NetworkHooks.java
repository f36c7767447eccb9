// Stand-in for Forge's NetworkHooks: only the members GrimForge calls.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.Connection;

public class NetworkHooks {
    private static final Map<Connection, ConnectionData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    /** The host sets this when a client connects. */
    public static void setConnectionData(Connection connection, ConnectionData data) { DATA.put(connection, data); }

    /** What the client on that connection sent, or null (e.g. a vanilla client). */
    public static ConnectionData getConnectionData(Connection connection) { return DATA.get(connection); }
}
