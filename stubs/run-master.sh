#!/usr/bin/env bash
# Starts and stops the stand-in for the ZalraDex USB master (zalradex_master.py) in the background.
#   run-master.sh start  [port-path] [simulator options...]   prints -Dcomport=<port-path> for the program
#   run-master.sh stop   [port-path]
#   run-master.sh status [port-path]
# port-path defaults to /tmp/zalradex/port; the pid file (<port>.pid), the log (<port>.log) and the
# control socket (control) lie next to it.
set -u
here=$(cd "$(dirname "$0")" && pwd)
cmd=${1:-}
port=${2:-/tmp/zalradex/port}
shift $(($# < 2 ? $# : 2))
pidfile="$port.pid"
logfile="$port.log"

running_pid() {
    local pid
    [ -f "$pidfile" ] || return 1
    pid=$(cat "$pidfile")
    # only our own simulator counts, not whatever process got that pid later
    if [ -n "$pid" ] && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q zalradex_master.py; then
        echo "$pid"
        return 0
    fi
    return 1
}

case "$cmd" in
start)
    if pid=$(running_pid); then
        echo "already running (pid $pid)" >&2
        echo "-Dcomport=$port"
        exit 0
    fi
    mkdir -p "$(dirname "$port")"
    rm -f "$port"
    nohup python3 "$here/zalradex_master.py" --port "$port" "$@" > "$logfile" 2>&1 < /dev/null &
    echo $! > "$pidfile"
    for _ in $(seq 50); do
        [ -L "$port" ] && [ -S "$(dirname "$port")/control" ] && break
        kill -0 "$(cat "$pidfile")" 2> /dev/null || break
        sleep 0.1
    done
    if ! [ -L "$port" ]; then
        echo "the simulator did not start; its log ($logfile):" >&2
        tail -n 20 "$logfile" >&2
        rm -f "$pidfile"
        exit 1
    fi
    echo "-Dcomport=$port"
    ;;
stop)
    if pid=$(running_pid); then
        kill "$pid"
        for _ in $(seq 30); do kill -0 "$pid" 2> /dev/null || break; sleep 0.1; done
        echo "stopped (pid $pid)"
    else
        echo "not running"
    fi
    rm -f "$pidfile"
    ;;
status)
    if pid=$(running_pid); then
        echo "running (pid $pid), -Dcomport=$port -> $(readlink "$port")"
        python3 "$here/zalradex_master.py" --port "$port" --send status
    else
        echo "not running"
        exit 3
    fi
    ;;
*)
    echo "usage: $0 start|stop|status [port-path] [simulator options for start...]" >&2
    exit 2
    ;;
esac
