// Stand-in for Minecraft's Options: only the members GrimForge calls.
package net.minecraft.client;

/** The video options /fps reads and writes, each holding its value (vanilla defaults). */
public class Options {
    /**
     * Every option starts at the value written here, and none is loaded from or saved to a file,
     * unlike Minecraft's Options, which reads and writes options.txt in the game directory.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>(1.0);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>(2);
    private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>(4);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);

    public OptionInstance<Integer> m_231984_() { return renderDistance; }
    public OptionInstance<Integer> m_232001_() { return simulationDistance; }
    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
    public OptionInstance<CloudStatus> m_232050_() { return cloudStatus; }
    public OptionInstance<Boolean> m_231818_() { return entityShadows; }
    public OptionInstance<Double> m_232018_() { return entityDistanceScaling; }
    public OptionInstance<Integer> m_232121_() { return biomeBlendRadius; }
    public OptionInstance<Integer> m_232119_() { return mipmapLevels; }
    public OptionInstance<Boolean> m_231830_() { return bobView; }
    public OptionInstance<Boolean> m_231817_() { return enableVsync; }
    public OptionInstance<Integer> m_232035_() { return framerateLimit; }
    public OptionInstance<Integer> m_231837_() { return fov; }
    public OptionInstance<Boolean> m_232070_() { return ambientOcclusion; }
}
