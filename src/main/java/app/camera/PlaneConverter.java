/*
 * Copies one image plane from a ByteBuffer into a tight width×height array, dropping row padding
 * and, when pixelStride is above 1, the interleaved bytes between samples.
 */
package app.camera;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PlaneConverter {
    public static byte[] copyPlane(ByteBuffer buffer, int rowStride, int pixelStride, int width, int height) {
        byte[] data = new byte[width * height];
        int offset = 0;
        ((Buffer) buffer).rewind();

// 处理填充（pixelStride != 1的情况）
        if (pixelStride == 1) {
            for (int row = 0; row < height; row++) {
                int start = row * rowStride;
                // Stops at the first row that would overrun the buffer, leaving the rest of the
                // array zero.
                if (start + width > buffer.capacity()) break;
                ((Buffer) buffer).position(start);
                buffer.get(data, offset, width);
                offset += width;
            }
        } else {
            // 逐字节读取
            for (int row = 0; row < height; row++) {
                int rowOffset = row * rowStride;
                for (int col = 0; col < width; col++) {
                    // With rowStride 1920 and pixelStride 2, row 1, column 3 reads position 1920 +
                    // 6 = 1926.
                    int bufferPos = rowOffset + col * pixelStride;
                    if (bufferPos >= buffer.capacity()) break;
                    data[offset++] = buffer.get(bufferPos);
                }
            }
        }
        return data;
    }
}
