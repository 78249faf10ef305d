package org.jmrtd.jj2000;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.entropy.decoder.EntropyDecoder;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.quantization.dequantizer.Dequantizer;
import jj2000.j2k.roi.ROIDeScaler;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Stand-in for JMRTD's jj2000 bridge (org.jmrtd.jj2000, not served by a registry): decodes a
 * JPEG 2000 image (JP2 file or raw codestream) with the served JJ2000 decoder (edu.ucar:jj2000)
 * into 8-bit ARGB pixels. Grey images give equal RGB; components are taken as not subsampled.
 */
public final class JJ2000Decoder {
    private JJ2000Decoder() {
    }

    public static Bitmap decode(InputStream inputStream) throws IOException {
        final ParameterList defaults = new ParameterList();
        for (String[] parameter : Decoder.getAllParameters()) {
            if (parameter[3] != null) {
                defaults.put(parameter[0], parameter[3]);
            }
        }
        final ParameterList parameters = new ParameterList(defaults);
        final RandomAccessIO in = new ISRandomAccessIO(inputStream);
        final FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        final HeaderInfo headerInfo = new HeaderInfo();
        final HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
        final int components = header.getNumComps();
        final DecoderSpecs specs = header.getDecoderSpecs();
        final int[] depth = new int[components];
        for (int c = 0; c < components; c++) {
            depth[c] = header.getOriginalBitDepth(c);
        }
        final BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
        final EntropyDecoder entropy = header.createEntropyDecoder(reader, parameters);
        final ROIDeScaler roi = header.createROIDeScaler(entropy, parameters, specs);
        final Dequantizer dequantizer = header.createDequantizer(roi, depth, specs);
        final InverseWT wavelet = InverseWT.createInstance(dequantizer, specs);
        wavelet.setImgResLevel(reader.getImgRes());
        final BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, parameters);

        final int width = image.getImgWidth();
        final int height = image.getImgHeight();
        final int[] pixels = new int[width * height];
        final Coord tiles = image.getNumTiles(null);
        final DataBlkInt block = new DataBlkInt();
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < Math.min(components, 3); c++) {
                    block.ulx = 0;
                    block.uly = 0;
                    block.w = image.getTileCompWidth(image.getTileIdx(), c);
                    block.h = image.getTileCompHeight(image.getTileIdx(), c);
                    final DataBlkInt data = (DataBlkInt) image.getInternCompData(block, c);
                    final int bits = image.getNomRangeBits(c);
                    final int fixedPoint = image.getFixedPoint(c);
                    final int levelShift = 1 << (bits - 1);
                    final int max = (1 << bits) - 1;
                    final int x0 = image.getCompULX(c) - image.getImgULX();
                    final int y0 = image.getCompULY(c) - image.getImgULY();
                    final int[] values = data.getDataInt();
                    for (int y = 0; y < data.h; y++) {
                        for (int x = 0; x < data.w; x++) {
                            int value = (values[data.offset + y * data.scanw + x] >> fixedPoint) + levelShift;
                            value = Math.max(0, Math.min(max, value));
                            final int eight = bits > 8 ? value >> (bits - 8) : value << (8 - bits);
                            final int index = (y0 + y) * width + x0 + x;
                            if (components < 3) {
                                pixels[index] = 0xFF000000 | (eight << 16) | (eight << 8) | eight;
                            } else {
                                pixels[index] |= 0xFF000000 | (eight << (16 - 8 * c));
                            }
                        }
                    }
                }
            }
        }
        return new Bitmap(pixels, width, height);
    }
}
