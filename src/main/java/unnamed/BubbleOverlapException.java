package unnamed;

/**
 * Exepcion arrojada cuando ya hay una burbuja en la posición.
 */
public final class BubbleOverlapException extends Exception {

    private String mensaje;

    public BubbleOverlapException(int row, int col) {
        mensaje = "Ya hay burbuja en la pos: " + row + "," + col;
    }

    public final String getMessage() {
        return this.mensaje;
    }
}
