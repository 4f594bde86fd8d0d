// Replacement for the zbar barcode library's scanner (net.sourceforge.zbar.ImageScanner): scanImage decodes the
// grey plane of the image it is given with zxing (QR codes and the common 1D and 2D codes) and keeps what it found
// for getResults(). zbar's native decoder is not used; its density settings can only turn scanning off (0 in both
// directions), as zxing always reads the whole image.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

	private final MultiFormatReader reader = new MultiFormatReader();
	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	/** symbology: a Symbol type, or 0 for all; config: a Config setting. */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/** How many symbols were found (0 for none), or -1 for an image that can't be scanned. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		results = new SymbolSet(found);
		if (!image.hasGreyPlane()) {
			return -1;
		}
		if (xDensity == 0 && yDensity == 0) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
				image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result[] decoded = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
			for (Result r : decoded) {
				int type = typeOf(r.getBarcodeFormat());
				if (type != Symbol.NONE) {
					found.add(new Symbol(type, r.getText()));
				}
			}
		} catch (NotFoundException e) {
			// nothing in this image
		} finally {
			reader.reset();
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	private static int typeOf(BarcodeFormat format) {
		switch (format) {
		case QR_CODE:
			return Symbol.QRCODE;
		case EAN_8:
			return Symbol.EAN8;
		case EAN_13:
			return Symbol.EAN13;
		case UPC_A:
			return Symbol.UPCA;
		case UPC_E:
			return Symbol.UPCE;
		case ITF:
			return Symbol.I25;
		case CODABAR:
			return Symbol.CODABAR;
		case CODE_39:
			return Symbol.CODE39;
		case CODE_93:
			return Symbol.CODE93;
		case CODE_128:
			return Symbol.CODE128;
		case PDF_417:
			return Symbol.PDF417;
		// zbar gives expanded DataBar a type of its own; this stub reports it as DATABAR.
		case RSS_14:
		case RSS_EXPANDED:
			return Symbol.DATABAR;
		default:
			return Symbol.NONE;
		}
	}
}
