package unnamed;

/** Called before a channel is created; channels need no shared set-up, so there is nothing to prepare. */
public class ChannelInitializer {
    public static void initialize() {
    }
}
