package standin;

/** Registers each part's endpoints with the stand-in. */
final class Routes {

	static void registerAll(BackendServer server) {
		StartRoutes.register(server);
		LightingRoutes.register(server);
		AccountRoutes.register(server);
		GreenRoutes.register(server);
		LightingRoutes.registerDetail(server);
		PiecesRoutes.register(server);
		HomeRoutes.register(server);
		BikeRoutes.register(server);
		ProjectRoutes.register(server);
		SanitationRoutes.register(server);
		BillRoutes.register(server);
	}
}
