/*
 * Writes a Buffer2's segments to a socket's OutputStream, running each blocking stream call
 * between timeout.enter() and timeout.exit(). write drains bytes from the buffer's head segments
 * and recycles each emptied one. flush and close use the same enter/exit pattern. close shares an
 * AtomicInteger with the connection, so the output is half-closed unless bit 1 is already set, in
 * which case the whole socket is closed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public final class SocketSink implements CollectorRef {
  public final OutputStream outputStream;
  public final AudioHolder connection;
  public final SocketTimeout timeout;

  /**
   * A second call finds bit 0 set and does nothing. If shutdownOutput is unsupported, as on SSL
   * sockets, closing the stream is used instead.
   */
  @Override
  public final void close() {
    try {
      SocketTimeout timeout = this.timeout;
      timeout.enter();
      boolean finished;
      try {
        try {
          AtomicInteger state = (AtomicInteger) this.connection.state;
          Socket socket = (Socket) this.connection.socket;
          int current;
          // bit 0 is set only once; when bit 1 was set before, the whole socket is closed
          while (true) {
            int previous = state.get();
            if ((previous & 1) != 0) {
              current = 0;
              break;
            }
            current = previous | 1;
            if (state.compareAndSet(previous, current)) {
              break;
            }
          }
          if (current == 0) {
            finished = false;
          } else if (current == 3) {
            socket.close();
            Unit unit = Unit.INSTANCE;
            finished = true;
          } else if (socket.isClosed() || socket.isOutputShutdown()) {
            finished = false;
          } else {
            this.outputStream.flush();
            try {
              socket.shutdownOutput();
            } catch (UnsupportedOperationException unsupported) {
              this.outputStream.close();
            }
            Unit unit = Unit.INSTANCE;
            finished = true;
          }
        } catch (IOException err) {
          // An IOException is wrapped as a timeout exception only when exit() reports that the
          // deadline passed. Otherwise it is rethrown unchanged.
          throw timeout.exit() ? timeout.newTimeoutException(err) : err;
        }
      } catch (Throwable t) {
        timeout.exit();
        throw t;
      }
      // Even when the call succeeded, a passed deadline is reported as a timeout exception.
      if (finished) {
        if (timeout.exit()) {
          throw timeout.newTimeoutException(null);
        }
      } else {
        timeout.exit();
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void write(Buffer2 source, long byteCount) {
    try {
      // Fails unless byteCount is between 0 and source.size, so the loop never reads past the
      // buffer.
      Log2.checkOffsetAndCount(source.size, 0L, byteCount);
      while (byteCount > 0L) {
        // Checking before each chunk stops the write before more bytes go out once the deadline
        // has passed.
        this.timeout.throwIfReached();
        Segment chunk = source.head;
        // getClass() forces a NullPointerException if the buffer has no head segment.
        chunk.getClass();
        // Each pass writes at most what the head segment holds. With byteCount 10 and 6 readable
        // bytes, 6 are written, the segment is popped and recycled, and the next pass writes 4.
        int writeSize = (int) Math.min(byteCount, chunk.limit - chunk.pos);
        this.timeout.enter();
        long remaining;
        try {
          try {
            this.outputStream.write(chunk.data, chunk.pos, writeSize);
            Unit unit = Unit.INSTANCE;
          } catch (IOException err) {
            throw this.timeout.exit() ? this.timeout.newTimeoutException(err) : err;
          }
        } catch (Throwable t) {
          this.timeout.exit();
          throw t;
        }
        if (this.timeout.exit()) {
          throw this.timeout.newTimeoutException(null);
        }

        chunk.pos += writeSize;
        remaining = byteCount - writeSize;
        // byteCount - remaining equals writeSize, so size falls by exactly the bytes written.
        source.size -= byteCount - remaining;
        if (chunk.pos == chunk.limit) {
          source.head = chunk.pop();
          SegmentPool.recycle(chunk);
        }
        byteCount = remaining;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void flush() {
    try {
      this.timeout.enter();
      try {
        try {
          this.outputStream.flush();
          Unit unit = Unit.INSTANCE;
        } catch (IOException err) {
          throw this.timeout.exit() ? this.timeout.newTimeoutException(err) : err;
        }
      } catch (Throwable t) {
        this.timeout.exit();
        throw t;
      }
      if (this.timeout.exit()) {
        throw this.timeout.newTimeoutException(null);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final Timeout timeout() {
    return this.timeout;
  }

  @Override
  public final String toString() {
    Object socket = this.connection.socket;
    return "sink(" + socket + ")";
  }

  /**
   * getOutputStream throws IOException if the socket is closed or not connected, so construction
   * fails in that case.
   */
  public SocketSink(AudioHolder connection) throws IOException {
    this.connection = connection;
    Socket socket = (Socket) this.connection.socket;
    OutputStream os = socket.getOutputStream();
    this.outputStream = os;
    this.timeout = new SocketTimeout(socket);
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
