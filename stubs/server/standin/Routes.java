package standin;

/** Registers each part's endpoints with the stand-in. */
final class Routes {

	static void registerAll(BackendServer server) {
		StartRoutes.register(server);
		LightingRoutes.register(server);
		AccountRoutes.register(server);
		GreenRoutes.register(server);
		LightingRoutes.registerDetail(server);
		BillRoutes.register(server);
	}
}
