package com.selnovo.ui;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * GifDecoder.java Class GifDecoder - Decodes a GIF file into one or more
 * frames.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	protected InputStream input;
	protected int status;

	protected int loopCount = 1; // iterations; 0 = repeat forever

	protected int globalColorTableSize;
	protected int[] globalColorTable;
	protected boolean hasGlobalColorTable;

	protected int[] localColorTable;
	protected int[] activeColorTable;
	protected int backgroundIndex;
	protected int backgroundColor;
	protected int pixelAspectRatio;
	protected boolean hasLocalColorTable;
	protected boolean interlaced;
	protected int localColorTableSize;

	protected int lastFrameX;
	protected int lastFrameY;
	protected int lastFrameWidth;
	protected int lastFrameHeight;
	protected int frameX;
	protected int frameY;
	protected int frameWidth;
	protected int frameHeight;

	protected Bitmap currentFrame;
	protected Bitmap previousFrame;
	protected Vector<GifFrame> frames;
	protected int frameCount;

	protected byte[] block = new byte[256]; // current data block
	protected int blockSize = 0; // size of the current data block
	protected int disposalMethod = 0; // 1 = leave in place, 2 = undraw,
										// 3 = restore to previous
	protected int lastDisposalMethod = 0;
	protected boolean hasTransparency = false;
	protected int screenWidth;
	protected int screenHeight;
	protected int previousBackgroundColor;
	protected int transparentIndex;
	protected int frameDelay = 0; // millisecond delay before next frame

	protected byte[] pixels; // LZW/uncompressed pixels

	protected short[] prefixTable; // LZW decoder working arrays
	protected byte[] suffixTable;
	protected byte[] pixelStack;

	public int getDelay(int n) {
		frameDelay = -1;
		if ((n >= 0) && (n < frameCount)) {
			frameDelay = frames.elementAt(n).delay;
		}
		return frameDelay;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getBitmap() {
		return getFrame(0);
	}

	public int getLoopCount() {
		return loopCount;
	}

	/**
	 * Creates new frame image from current data (and previous frames as
	 * specified by their disposition codes).
	 */
	protected void composeFrame() {
		int[] dest = new int[screenWidth * screenHeight];
		// fill in starting image contents based on last image's dispose code
		if (lastDisposalMethod > 0) {
			if (lastDisposalMethod == 3) {
				// use image 2 before
				int n = frameCount - 2;
				if (n > 0) {
					previousFrame = getFrame(n - 1);
				} else {
					previousFrame = null;
				}
			}
			if (previousFrame != null) {
				previousFrame.getPixels(dest, 0, screenWidth, 0, 0, screenWidth, screenHeight);
				// copy pixels
				if (lastDisposalMethod == 2) {
					int c = 0;
					if (!hasTransparency) { 
						c = previousBackgroundColor; // fill last image rect area with background color
					}
					for (int i = 0; i < lastFrameHeight; i++) {
						int y = lastFrameY + i;
						if (y >= screenHeight) {
							break;
						}
						int n1 = y * screenWidth + lastFrameX;
						int n2 = n1 + lastFrameWidth;
						int rowEnd = (y + 1) * screenWidth;
						if (n2 > rowEnd) {
							n2 = rowEnd; // past dest edge
						}
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}
		// copy each source line to the appropriate place in the destination
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlaced) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if (line < screenHeight) {
				int k = line * screenWidth;
				int dx = k + frameX; // start of line in dest
				int dlim = dx + frameWidth; // end of dest line
				if ((k + screenWidth) < dlim) {
					dlim = k + screenWidth; // past dest edge
				}
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) pixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}
		currentFrame = Bitmap.createBitmap(dest, screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Gets the image contents of frame n.
	 *
	 * @return Bitmap representation of frame, or null if there are no frames.
	 */
	public Bitmap getFrame(int n) {
		Bitmap im = null;
		if (frameCount <= 0) {
			return im;
		}
		n = n % frameCount;
		
		im = frames.elementAt(n).image;

		return im;
	}

	/**
	 * Reads GIF image from stream
	 *
	 * @param is
	 *            InputStream containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	public int read(InputStream is) {
		resetState();
		if (is != null) {
			input = is;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		
		try {
			is.close();
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	protected void decodeLzw() {
		int dataSize;
		// Initialize GIF data stream decoder.
		// Bits per pixel. 2, 4, 8
		int initCodeSize = readByte();
		dataSize = frameWidth * frameHeight;
		// Create new pixels array
		if (pixels == null) {
			pixels = new byte[dataSize];
		} else if (pixels.length < dataSize) {
			pixels = new byte[dataSize];
		}
		if (prefixTable == null) {
			prefixTable = new short[4096];
		}
		if (suffixTable == null) {
			suffixTable = new byte[4096];
		}
		if (pixelStack == null) {
			pixelStack = new byte[4097];
		}

		// number of bits/code
		int bitsPerCode = initCodeSize + 1;
		int count = 0;
		int clearCode = 1 << initCodeSize;
		int endOfInformationCode = clearCode + 1;
		int availableCode = clearCode + 2;
		int oldCode = -1;
	
		int bitMask = (1 << bitsPerCode) - 1;
		for (int code = 0; code < clearCode; code++) {
			prefixTable[code] = 0;
			suffixTable[code] = (byte) code;
		}
		// Decode GIF pixel stream.
		int topOfStack = 0;
		int first = 0;
		int blockIndex = 0;
		int pixelIndex = 0;
		int bufferIndex = 0;
		int datum = 0;
		while (pixelIndex < dataSize) {
			// Read a new data block.
			int code;
			if (topOfStack == 0) {
				if (bufferIndex < bitsPerCode) {
					// Need more data
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {// No data
							break;
						}
						blockIndex = 0;
					}
					datum += (((((int) block[blockIndex]) & 0xff) << bufferIndex));
					bufferIndex += 8;
					blockIndex++;
					count--;
					continue; // (bufferIndex < code_size)
				}
				// Get the next code
				code = datum & bitMask;
				datum >>= bitsPerCode;
				bufferIndex -= bitsPerCode;
				// Interpret the code
				if ((code > availableCode) || (code == endOfInformationCode)) {
					break;
				}
				if (code == clearCode) {
					// Reset decoder.
					bitsPerCode = initCodeSize + 1;
					bitMask = (1 << bitsPerCode) - 1;
					availableCode = clearCode + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[topOfStack] = suffixTable[code];
					topOfStack++;
					oldCode = code;
					first = code;
					continue; // (oldCode == -1)
				}
				int inCode = code;
				if (code == availableCode) {
					pixelStack[topOfStack] = (byte) first;
					topOfStack++;
					code = oldCode;
				}
				while (code > clearCode) {
					pixelStack[topOfStack] = suffixTable[code];
					topOfStack++;
					code = prefixTable[code];
				}
				first = ((int) suffixTable[code]) & 0xff;
				if (availableCode >= 4096) {
					break; // code table is full
				}
				pixelStack[topOfStack] = (byte) first;
				topOfStack++;
				prefixTable[availableCode] = (short) oldCode;
				suffixTable[availableCode] = (byte) first;
				availableCode++;
				if (((availableCode & bitMask) == 0) && (availableCode < 4096)) {
					bitsPerCode++;
					bitMask += availableCode;
				}
				oldCode = inCode;
			}
			// Pop a pixel off the pixel stack.
			topOfStack--;
			pixels[pixelIndex] = pixelStack[topOfStack];
			pixelIndex++;
		} // (pixelIndex < dataSize)

		for (; pixelIndex < dataSize; pixelIndex++) {
			pixels[pixelIndex] = 0; // clear missing pixels
		}
	}

	/**
	 * Returns true if an error was encountered during reading/decoding
	 */
	protected boolean hasError() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initializes reader
	 */
	protected void resetState() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Reads a single byte from the input stream.
	 */
	protected int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 *
	 * @return number of bytes stored in "buffer"
	 */
	protected int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					count = input.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = STATUS_FORMAT_ERROR;
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 *
	 * @param ncolors int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	protected int[] readColorTable(int ncolors) {
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			while (n < nbytes) {
				int count = input.read(c, n, nbytes - n);
				if (count == -1) {
					break;
				}
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 |   (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		while (!(done || hasError())) {
			int code = readByte();
			
			switch (code) {

			case 0x2C: // image separator
				readImage();
				break;

			case 0x21: // extension
				code = readByte();
				
				switch (code) {
				
				case 0xf9:
					readGraphicControl();
					break;

				case 0xff: // application extension
					readBlock();
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readLoopCount();
					} else {
						skipBlocks(); // don't care
					}
					break;

				default:
					skipBlocks();
					break;
				}
				break;

			case 0x3b:
				done = true;
				break;

			case 0x00:
			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControl() {
		// block size
		readByte();
		int packed = readByte();
		// disposal method
		disposalMethod = (packed & 0x1c) >> 2;
		if (disposalMethod == 0) {
			// elect to keep old image if discretionary
			disposalMethod = 1;
		}
		// transparency flag
		hasTransparency = (packed & 1) != 0;
		// delay in milliseconds
		frameDelay = readShort() * 10;
		// transparent color index
		transparentIndex = readByte();
		readByte();
	}

	/**
	 * Reads GIF file header information.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		readLogicalScreen();
		if (screenWidth < 0 || screenHeight < 0
				|| (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null && backgroundIndex >= 0
					&& backgroundIndex < globalColorTable.length) {
				backgroundColor = globalColorTable[backgroundIndex];
			}
		}
	}

	/**
	 * Reads next frame image
	 */
	protected void readImage() {
		frameX = readShort(); // (sub)image position & size
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// packed fields
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0;
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
		interlaced = (packed & 0x40) != 0; // 6 - interlace flag
		if (hasLocalColorTable) {
			// read table
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			// background is transparent when it shares the transparent index
			if (backgroundIndex == transparentIndex) {
				backgroundColor = 0;
			}
		}
		
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}
		if (hasError()) {
			return;
		}
		boolean replaceTransparent = hasTransparency && transparentIndex >= 0
				&& transparentIndex < activeColorTable.length;
		int save = 0;
		if (replaceTransparent) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0; // set transparent color if specified
		}
		decodeLzw();
		
		skipBlocks();
		if (hasError()) {
			return;
		}
		frameCount++;
		// create new image to receive frame data
		currentFrame = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
		composeFrame();
		// add image to frame list
		frames.addElement((new GifFrame(currentFrame, frameDelay)));
		if (replaceTransparent) {
			activeColorTable[transparentIndex] = save; // set color back to default
		}
		resetFrame();
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	protected void readLogicalScreen() {
		// logical screen size
		screenWidth = readShort();
		screenHeight = readShort();
		// packed fields
		int packed = readByte();
		// global color table used
		hasGlobalColorTable = (packed & 0x80) != 0; 
		// size of global color table
		globalColorTableSize = 2 << (packed & 7);
		// background color index
		backgroundIndex = readByte();
		// pixel aspect ratio
		pixelAspectRatio = readByte(); 
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	protected void readLoopCount() {
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Resets frame state for reading next image.
	 */
	protected void resetFrame() {
		lastDisposalMethod = disposalMethod;
		lastFrameX = frameX;
		lastFrameY = frameY;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		previousFrame = currentFrame;
		previousBackgroundColor = backgroundColor;

		disposalMethod = 0;
		hasTransparency = false;
		frameDelay = 0;
		localColorTable = null;
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	private static class GifFrame {
		
		public GifFrame(Bitmap im, int del) {
			this.image = im;
			this.delay = del;
		}

		public int delay;
		public Bitmap image;
	}
}
