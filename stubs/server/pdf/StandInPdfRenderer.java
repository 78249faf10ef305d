// Stand-in for the phone's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose native
// PDF library Robolectric lacks: shadows that open the document with Apache PDFBox (a file that is no
// PDF is refused with an IOException, as PdfRenderer does), give a page's size in points and render
// the page at 72 dpi into the Android bitmap. Registered in src/test/resources/robolectric.properties.
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.class)
public class StandInPdfRenderer {
  static {
    System.setProperty("java.awt.headless", "true");
  }

  @RealObject private PdfRenderer real;
  private PDDocument document;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class},
        new Object[] {real, index});
  }

  /** A page: its size in points (turned as the page is shown) and its pixels, drawn by PDFBox. */
  @Implements(PdfRenderer.Page.class)
  public static class Page {
    private PDDocument document;
    private int index;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      document = Shadow.<StandInPdfRenderer>extract(renderer).document;
      this.index = index;
      PDPage page = document.getPage(index);
      PDRectangle box = page.getCropBox();
      boolean turned = page.getRotation() % 180 != 0;
      width = (int) (turned ? box.getHeight() : box.getWidth());
      height = (int) (turned ? box.getWidth() : box.getHeight());
    }

    @Implementation
    protected int getWidth() {
      return width;
    }

    @Implementation
    protected int getHeight() {
      return height;
    }

    /** Draws the page at 72 dpi (a pixel a point) from the bitmap's top left; transparent where the page is blank. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
      // Ignores destClip, transform and renderMode; PdfRenderer without a transform stretches the
      // page over the bitmap. A bitmap smaller than the page fails in setPixels.
      try {
        BufferedImage image = new PDFRenderer(document).renderImage(index, 1f, ImageType.ARGB);
        int w = image.getWidth();
        int h = image.getHeight();
        destination.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    /** The page lets go of its document. */
    @Implementation
    protected void close() {
      document = null;
    }
  }
}
