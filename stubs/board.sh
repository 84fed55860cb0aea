#!/usr/bin/env bash
# Stand-in for the MDB interface board, which is not attached to these machines. It makes a
# pseudo-terminal appear as the serial port PORT (default /dev/ttyUSB90, a name the program's port
# search lists), prints every line the program sends, and sends each line typed on its standard
# input, as the board would. It holds no answers of its own. Needs Debian's socat.
# Usage: stubs/board.sh [PORT]
exec socat pty,raw,echo=0,link="${1:-/dev/ttyUSB90}" STDIO
