/*
 * Action strings used as broadcast intent actions between components; receivers match on the
 * string value, not on the field name.
 */
package com.rallazo.happening;

public class BroadcastMessages {

	public final static String ScaleConnectionWifi="ScaleConnectionWifi";

	/**
	 * Action that UnitSlidebarFragment filters on; its broadcast carries a JSON message holding an
	 * ssid_list array.
	 */
	public final static String AV100WifiScaleListAvailable="AV100WifiScaleListAvailable";

	public final static String AV100ConnectingScale="AV100ConnectingScale";

	public final static String AV100StopProtocol="AV100StopProtocol";

	public final static String AV100ScaleResumed="AV100ScaleResumed";

	public final static String AV100ShutdownSignal="AV100ShutdownSignal";

	public final static String AV100ActivityDestroyed="AV100ActivityDestroyed";

	public final static String WrongWifi="WrongWifi";

	public final static String WifiOff="WifiOff";

	public final static String NoGPSEnabled="NoGPSEnabled";

	public final static String AV100ScaleDied="AV100ScaleDied";

	public final static String focusGained="focusGained";

	public final static String focusLosed="focusLosed";

	/**
	 * The value differs from the field name, so filters must use this constant or the literal
	 * AV100ChangeScale.
	 */
	public final static String AV100ChangeToScale="AV100ChangeScale";


	public final static String AV100Associated="AV100ScaleAssociated";

	public final static String AV100ShutdownComplete="AV100ShutdownComplete";
}
