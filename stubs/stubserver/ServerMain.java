// Stand-in for the app's backend: starts it. java stubserver.ServerMain <port> [dataDir] [stateFile]
package stubserver;

import java.io.File;

public class ServerMain {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        // runtime state lives outside the data dir, so the tracked data files stay as they are
        File stateFile = args.length > 2 ? new File(args[2])
                : new File(System.getProperty("java.io.tmpdir"), "stubserver-" + port + "/state.json");
        Api api = new Api(new JsonStore(stateFile), dataDir);
        Users.register(api);
        AppApi.register(api);
        VoicePackApi.register(api);
        AdApi.register(api);
        RealtimeApi.register(api);
        VipApi.register(api);
        EffectsApi.register(api);
        api.start(port);
        System.out.println("stubserver on http://127.0.0.1:" + port + "/ data " + dataDir.getAbsolutePath()
                + " state " + stateFile.getAbsolutePath());
    }
}
