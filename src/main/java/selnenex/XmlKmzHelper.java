package selnenex;

import geo.CalibratedMap;
import geo.GeoPos;

import helpers.Helpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class XmlKmzHelper 
{
	// copies an image file to another place, re-encoding it as jpg
	public static void copyImageFile(File sourceFile,File destFile)
		throws Exception
	{
		try
		{
			BufferedImage img=ImageIO.read(sourceFile);
			// ImageIO.write returns false rather than throwing when no writer fits; this and every
			// read or write failure are rewrapped with both paths in the message.
			if (!ImageIO.write(img,"jpg",destFile))
				throw new Exception("no jpg writer for this image");
		}
		catch(Exception ex)
		{
			throw new Exception("Exception while copying file "+sourceFile+ " to "+destFile+": "+ex);
		}
	}
	
	// the following method generates the KMZ-File out of a calibrated map
	public static void writeKmzFile(CalibratedMap calMap, String outputDirectory, String operatingSystem)
		throws Exception
	{	
		// An existing kmz is copied unchanged instead of being rebuilt from the map.
		if (calMap.getKmzFile()!=null)	// calibration data already in a kmz-file -> just copy it
		{
			File fromFile=calMap.getKmzFile();
			File toFile=new File(outputDirectory+System.getProperty("file.separator")+calMap.getName()+".kmz");
			Helpers.copyFile(fromFile,toFile);
		}
		else	// no kmz-file yet -> create it
		{
			// create temporary folder kmzTemp and subfolder files
	    	File kmzTemp = new File("kmzTemp");
	    	// kmzTemp is relative to the working directory and mkdir's result is ignored, so a
	    	// folder left over from an earlier run is reused.
	    	kmzTemp.mkdir();	              // create folder kmzTemp
	    	File filesDir = new File(kmzTemp, "files");
	    	filesDir.mkdir();	              // create folder kmzTemp/files
	    		
	    	// write jpg-image in folder kmzTemp/files/      
	    	File imageFileNew = new File(filesDir, calMap.getName()+".jpg");
	    	if (calMap.getImgFile()==null)	// no image file available -> write the image held in memory
	    	{
	    		Boolean success = ImageIO.write(calMap.getImg(), "jpg", imageFileNew);
	    		if (!success)	
		    	{
		    		throw new Exception("Exception while writing jpg-image of "+calMap.getName());
		    	} 
	    	}
	    	else					// image file exists, just copy it
	    	{
	    		copyImageFile(calMap.getImgFile(), imageFileNew);
	    	}
	
	    	// write doc.kml-file in folder 'kmzTemp'
	    	File kmlFile = new File(kmzTemp, "doc.kml");	// create file doc.kml   
	    	Document doc= createKmlDocument(calMap); 
	    	writeKmlFile(doc, kmlFile);
	    	
	    	// both files are written, now call 7-Zip for creating the kmz 	    	
	    	Runtime rt = Runtime.getRuntime();  
	      	// With an operating system other than win or linux no archive is built, so copying
	      	// output.zip below fails and throws.
	      	if (operatingSystem.equals("win"))
	      	{
		    	// The command runs with kmzTemp as working directory, so * and output.zip refer to
		    	// its content. No shell is involved, so the * reaches 7-Zip unexpanded, and
		    	// -x!*.zip keeps output.zip out of its own archive.
		    	Process process = rt.exec("zip\\7-Zip_win\\7z.exe a -x!*.zip output.zip *", null, kmzTemp);   
		    	int result = process.waitFor();		// the 7Zip-process packs all files of kmzTemp into 'output.zip'
		    	if (result != 0) {
		    		throw new Exception("Exception while writing kmz-file: creating zip-archive with p7zip failed");
		    	}
	      	}
	      	else if (operatingSystem.equals("linux"))
	      	{
	      		Process process = rt.exec("../zip/p7zip_linux/bin/7za a -x!*.zip output.zip *", null, kmzTemp);   
		    	int result = process.waitFor();		// the 7Zip-process packs all files of kmzTemp into 'output.zip'
		    	if (result != 0) {
		    		throw new Exception("Exception while writing kmz-file: creating zip-archive with p7zip failed");
	      	}
	      	}
	    	
	    	// rename temporary output-zip to 'outputDirectory/calMap.getName().kmz':
	    	try {
	    		// The zip is copied rather than renamed, replacing a kmz of the same name;
	    		// output.zip is deleted only after a successful copy.
	    		File kmzFile = new File(outputDirectory, calMap.getName()+".kmz");
	    		File zipFile = new File("kmzTemp/output.zip");
	    		 
	    		if (Helpers.copyFile(zipFile, kmzFile) != 0) 
	    			throw new Exception("copying the temporary file failed");
	    		zipFile.delete();	// delete the output.zip in kmzTemp
	    	}
	    	catch(Exception e){
	    		throw new Exception("Exception while renaming zip-file to kmz-file: "+ e);
	    	}
			
	    	// clean up the temporary files and directories
	    	kmlFile.delete();		// delete doc.kml in kmzTemp
	    	imageFileNew.delete();	// delete the calMap.jpg in files
	    	filesDir.delete();		// delete the directory files
	    	kmzTemp.delete();		// delete the directory kmzTemp
		}
	}
	
	
	// the following method generates the KMZ-Files out of a calibrated map split into parts
	public static void writeKmzFiles(CalibratedMap calMap, int maxPixel, String outputDirectory, String operatingSystem)
		throws Exception
	{
		// split map into segments of width and height <=maxPixel
		CalibratedMap [] mapArray=calMap.splitMap(maxPixel);
		
		// write kmz for each map part
		for (int i=0;i<mapArray.length;i++)
		{
			// Each part becomes its own kmz named after the part, so parts with equal names
			// replace each other's file.
			writeKmzFile(mapArray[i],outputDirectory,operatingSystem);
		}
	}
	
	// reads geo-data and jpgImage from a given kmz-file
	public static CalibratedMap readKmzFile(File kmzFile,String operatingSystem)
		throws Exception 
	{
		// create folder kmzTemp to store extracted files and the kmz
		File kmzTemp = new File("kmzTemp");	 
		// Starting from an empty kmzTemp keeps leftovers of an earlier run from being read as this
		// archive's doc.kml or image.
		if(kmzTemp.exists()) Helpers.delete(kmzTemp); 
		kmzTemp.mkdir();
		
		File kmzFileCopy = new File(kmzTemp, "input.zip");
 
		if (Helpers.copyFile(kmzFile, kmzFileCopy) != 0) 
			throw new Exception("Exception while reading kmz file: copying in temporary folder failed");

		// extract input kmz (now a zip-Archive) with 7Zip into kmzTemp	
		Runtime rt = Runtime.getRuntime();  
		if (operatingSystem.equals("win"))
	    {
			// e extracts without folder paths, so files/<name>.jpg ends up directly in kmzTemp
			// next to doc.kml.
			Process process = rt.exec("zip\\7-Zip_win\\7z.exe e  input.zip *", null, kmzTemp);   
	    	int result = process.waitFor();		// the 7Zip-process extracts all files of 'input.zip' into kmzTemp
	    	if (result != 0) 
	    		throw new Exception("Exception while reading kmz-file: extracting kml file with p7zip failed");
	    }
	    else if (operatingSystem.equals("linux"))
	    {
	    	Process process = rt.exec("../zip/p7zip_linux/bin/7za e input.zip *", null, kmzTemp);   
	    	int result = process.waitFor();		// the 7Zip-process extracts all files of 'input.zip' into kmzTemp
	    	if (result != 0) 
	    		throw new Exception("Exception while reading kmz-file: extracting kml file with p7zip failed");
	    }	
		// parse kml-file, without resolving external entities or DTDs
		File kmlFile=new File("kmzTemp/doc.kml");
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(kmlFile);
	      
		// The namespace is taken from the root, so both plain and namespaced kml files match these
		// lookups; a missing element leads to a NullPointerException on the next call.
		Namespace nameSpace = doc.getRootElement().getNamespace();
		
		Element groundOverlay=doc.getRootElement().getChild("GroundOverlay",nameSpace);
		String name=groundOverlay.getChildText("name",nameSpace);
		Element icon=groundOverlay.getChild("Icon",nameSpace);
		String href=icon.getChildText("href",nameSpace);
		Element latLonBox=groundOverlay.getChild("LatLonBox",nameSpace);
		// All five LatLonBox values must be present and numeric; new Double throws a
		// NullPointerException on missing text and a NumberFormatException on unparsable text.
		double north=new Double(latLonBox.getChildText("north",nameSpace));
		double south=new Double(latLonBox.getChildText("south",nameSpace));
		double west=new Double(latLonBox.getChildText("west",nameSpace));
		double east=new Double(latLonBox.getChildText("east",nameSpace));
		double rotation=new Double(latLonBox.getChildText("rotation",nameSpace)); // in degree
		
		double alphaRadianAbs=Math.abs(rotation*Math.PI/180);	// calculate absolute value of rotation in Radian 

		GeoPos gpNorthWest=new GeoPos(north,west);
		GeoPos gpSouthEast=new GeoPos(south,east);

		// UTM coordinates of the upper left and the lower right point
		double northUTM=gpNorthWest.getY();
		double southUTM=gpSouthEast.getY();
		double westUTM=gpNorthWest.getX();
		double eastUTM=gpSouthEast.getX();
		// Both corners are placed in the north-west corner's zone.
		int zone=gpNorthWest.getZone();
		// Corner shift caused by the rotation, in UTM metres. Rotation 0 gives tan 0, so both
		// shifts are 0 and the corners stay as read; at ±45 degrees tan² is 1 and the denominator
		// is zero.
		double yShift=(Math.tan(alphaRadianAbs)*(eastUTM-westUTM)-Math.pow(Math.tan(alphaRadianAbs),2)*(northUTM-southUTM))/(1-Math.pow(Math.tan(alphaRadianAbs),2));
		double xShift=Math.tan(alphaRadianAbs)*(northUTM-southUTM-yShift);
		
		// if rotation <=0 new x-Shift, else new y-Shift
		if (rotation<=0) 
			{gpNorthWest=new GeoPos(westUTM+(xShift),northUTM,zone);
			 gpSouthEast=new GeoPos(eastUTM-(xShift),southUTM,zone);}
		else
			{gpNorthWest=new GeoPos(westUTM,northUTM-(yShift),zone);
			 gpSouthEast=new GeoPos(eastUTM,southUTM+(yShift),zone);}

		// the image is extracted without its folder, under the file name that href gives
		File mapImgFile =new File("kmzTemp/"+new File(href).getName());
		// new File(href).getName() strips folders, but a name such as .. still resolves outside
		// kmzTemp; such a reference is rejected.
		if (!mapImgFile.getCanonicalFile().toPath().startsWith(kmzTemp.getCanonicalFile().toPath()))
			throw new Exception("Exception while reading kmz-file: invalid image reference "+href);
	
		// create output: a CalibratedMap
		
		BufferedImage img = ImageIO.read(mapImgFile);
		// imgPath points into kmzTemp, which is deleted before returning; the pixels themselves
		// are already held in img.
		String imgPath = mapImgFile.getPath();
		// The pixel corners are the first and last pixel, e.g. 0, 0 and 799, 599 for an 800x600
		// image.
		CalibratedMap out = new CalibratedMap(
			imgPath, 
			gpNorthWest,
			gpSouthEast,
			0, 0, 
			img.getWidth()-1,
			img.getHeight()-1,
			zone
			);
		
		// store kmzFile in attribute
		out.setKmzFile(kmzFile);
		
		// delete temporary folder
		Helpers.delete(kmzTemp);
		// The stored kmzFile makes writeKmzFile copy this archive unchanged instead of rebuilding
		// it.
		return out;
	}
	
	// creates Document to be written in kml-file
	private static Document createKmlDocument(CalibratedMap calMap){

		String fileName = calMap.getName();
		// Values are written in Java's double format, which readKmzFile parses back with new
		// Double.
		String coordNorth=String.valueOf(calMap.getNorth());
		String coordSouth=String.valueOf(calMap.getSouth());
		String coordEast=String.valueOf(calMap.getEast());
		String coordWest=String.valueOf(calMap.getWest());
		String Rotation=String.valueOf(calMap.getRotation());
		
		// create the following elements in order of appearance: name, Icon, LatLonBox
		Element north=new Element("north");
		north.addContent(coordNorth); 
		Element south=new Element("south");
		south.addContent(coordSouth); 
		Element east=new Element("east");
		east.addContent(coordEast); 
		Element west=new Element("west");
		west.addContent(coordWest); 
		Element rotation=new Element("rotation");
		rotation.addContent(Rotation); 
		
		Element latLonBox=new Element("LatLonBox");
		latLonBox.addContent(north);
		latLonBox.addContent(south);
		latLonBox.addContent(east);
		latLonBox.addContent(west);
		latLonBox.addContent(rotation);
		String  textfileName = "files/"+fileName+".jpg";
		Element href =new Element("href");
		href.addContent(textfileName); 
		Element drawOrder=new Element("DrawOrder");
		drawOrder.addContent("0.5"); 
		Element icon=new Element("Icon");
		icon.addContent(href);
		icon.addContent(drawOrder);
	
		Element name=new Element("name");
		name.addContent(fileName); 
		Element groundOverlay = new Element("GroundOverlay");
		groundOverlay.addContent(name);
		groundOverlay.addContent(icon);
		groundOverlay.addContent(latLonBox);    
		// The root gets no namespace; readKmzFile takes whatever namespace the root has, so it
		// reads this back.
		Element kml = new Element("kml");
		kml.addContent(groundOverlay); 
		//"Attach" root-element to the document
		Document doc = new Document(kml);
	
		return doc;		
	}


	// Now write out kml	
	public static void writeKmlFile(Document doc, File outputFile)
		throws Exception
	{
		FileWriter fw = null;
		try {
			// FileWriter creates outputFile or truncates an existing one.
			fw = new FileWriter(outputFile);
		} catch (IOException ex) {
			
			throw new Exception("Exception while creating output file: "+ex);
		}
		try {
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			outputter.output(doc, fw);
			fw.close();
		} catch (Exception ex) {
			
			throw new Exception("Exception while writing output file: "+ex);
		}
	}
	
	
}
