/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (no registry serves that SDK): a
 * place printed on the map. The stand-in prints none, so no listener ever receives one.
 */
package com.baidu.mapapi.map;

public class MapPoi {

	MapPoi() {
	}
}
