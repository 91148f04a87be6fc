package evdazo;

import geo.GeoPos;

import gpx.TreeableGpxObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.File;

/**
 * Values shared by the classes of the program.
 */
public class Globals {

    // settings, as settings.txt holds them
    public static int maxKmzPixelNumber = 1000000;
    /**
     * File choosers open here, and it is written back as the third line of settings.txt; when that
     * line reads "not specified", loading maps it back to the user's home directory.
     */
    public static String currentDirectory = System.getProperty("user.home");
    public static String deviceGpxDirectory = "not specified";
    public static String deviceKmzDirectory = "not specified";
    /**
     * Passed unchanged to the kmz reader and writer; the placeholder text marks a value the user
     * has not yet set in the options dialog.
     */
    public static String operatingSystem = "not specified";

    public static boolean mapLoaded = false;
    public static boolean gpxDataLoaded = false;
    // 1 zoom, 2 edit
    public static int displayMode = 1;
    // 1 map tree, 2 gpx tree
    public static int contextMenuMode = 1;
    /**
     * Set on every click in the display panel, and read by the new-waypoint action.
     */
    public static GeoPos lastMouseClickGeoPos;
    public static GpxSelection gpxSelection = new GpxSelection(null);
    public static TreeableGpxObject currentlyEditedGpxObject;
    public static Color currentColor = Color.RED;
    public static File tempDir;

    // how gpx data are drawn
    public static Stroke trackStroke = new BasicStroke(3.0f);
    public static int wayPointDiameter = 6;
}
