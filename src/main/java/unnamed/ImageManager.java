/*
 * Loads a fixed set of PNG resources once into a static table that maps keys to images, and serves
 * them by key. getInstance must run before the static getImage, because the table is created only
 * in the constructor; until then it is null. A resource that fails to load is logged and skipped,
 * so its key later returns null.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageManager {

  private static ImageManager instance;
  /**
   * Static although filled by the instance constructor, so every caller shares the same images.
   */
  private static Hashtable images;  
  private Image grayImage;

  private ImageManager(Hashtable imgHash) {   
		Enumeration eimg = imgHash.keys();
      
      	images = new Hashtable();

        while(eimg.hasMoreElements()) {
          try {
            String key = (String)eimg.nextElement();
            String imagePath = (String)imgHash.get(key);
            Image img = Image.createImage(imagePath);
            images.put(key, img);
          }
          catch (IOException e) { System.out.println("ImageManager(): "+ e.getMessage());   }
        }
    } 

    public static Image getImage(String key) {
        return (Image) images.get(key);
    }

  /* Singleton que carga todas las imagenes la primera vez */
  public static ImageManager getInstance() {
    if(instance == null) {
	
      Hashtable imgHash = new Hashtable();
	  
      imgHash.put("BurbujaVerde", "/BVerde.png");
      imgHash.put("BurbujaAzul", "/BAzul.png");
      imgHash.put("BurbujaRoja", "/BRoja.png");
      imgHash.put("BurbujaAmarilla", "/BAmarilla.png");
      imgHash.put("BExplosion", "/BExplosion.png");
	  imgHash.put("Techo", "/techo.png");
	  imgHash.put("Lanzadores1", "/lanzadores1.png");
 	  imgHash.put("Lanzadores2", "/lanzadores2.png");
      imgHash.put("Lanzadores3", "/lanzadores3.png");
      instance = new ImageManager(imgHash);
    }
    return instance;
  }
 
  /**
   * Loads the gray image on the first request and caches it. If loading fails the field stays
   * null, so the next call tries again.
   */
  public final Image getGrayImage() {
	if (grayImage == null)
		try {
			grayImage = Image.createImage("/BGris.png");
		}
		catch (IOException e) {}
    return grayImage;
  }
  
 }
