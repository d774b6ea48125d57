// Stand-in for the platform's ImageInfo (a type only: no caller reads it).
package kd.bos.image.pojo;

public class ImageInfo {
}
