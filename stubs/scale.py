#!/usr/bin/env python3
"""Stand-in for the packing station's serial scale, for development and tests: not a device driver.

It opens a pseudo-terminal and links it as /dev/ttyUSB0 (or the path given), where the
program's port search finds it. Like a scale that streams, it sends the current weight in kg
as a line ("1.250") five times a second. Each number typed on standard input becomes the
weight; end of input ends the scale.
"""
import os
import select
import sys
import threading
import time
import tty

weight = 0.0


def read_weights():
    global weight
    for line in sys.stdin:
        try:
            weight = float(line.strip().replace(",", "."))
            print("scale: %.3f kg" % weight, file=sys.stderr, flush=True)
        except ValueError:
            print("scale: not a weight: %r" % line.strip(), file=sys.stderr, flush=True)


def main():
    link = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB0"
    master, slave = os.openpty()
    tty.setraw(slave)
    os.set_blocking(master, False)
    if os.path.islink(link):
        os.unlink(link)
    os.symlink(os.ttyname(slave), link)
    print("scale: %s -> %s" % (link, os.ttyname(slave)), file=sys.stderr, flush=True)
    reader = threading.Thread(target=read_weights, daemon=True)
    reader.start()
    try:
        while reader.is_alive():
            try:
                os.write(master, b"%.3f\r\n" % weight)
            except BlockingIOError:
                pass  # nobody reads the port: the reading is dropped, as a scale's would be
            # what the program writes to the scale is read and dropped
            while select.select([master], [], [], 0)[0]:
                os.read(master, 1024)
            time.sleep(0.2)
    finally:
        os.unlink(link)


if __name__ == "__main__":
    main()
