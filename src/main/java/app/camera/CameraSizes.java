package app.camera;

/** The size choice of one CameraPreview configuration, handed to its size comparators. */
public class CameraSizes {
}
