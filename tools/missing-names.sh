#!/usr/bin/env bash
# Lists, per file, the names that held/ files still miss: compiles src/main/java and stubs/ together
# with the given held/ files (paths under held/, or folders) and prints each file's unresolved names.
# usage: tools/missing-names.sh held/unnamed/Foo.kt [held/com/garmetix/app ...]
set -uo pipefail
cd "$(dirname "$0")/.."
try=target/held-try
rm -rf "$try"; mkdir -p "$try"
for f in "$@"; do
  find "$f" -type f \( -name '*.kt' -o -name '*.java' \) | while read -r file; do
    dest="$try/${file#held/}"; mkdir -p "$(dirname "$dest")"; cp "$file" "$dest"
  done
done
for d in unnamed com/garmetix computer; do rm -rf "target/classes/$d"; done
mvn -B -o compile -Dheld.try="$PWD/$try" > target/held-try.log 2>&1
awk -v root="$PWD/$try/" '
  /^\[ERROR\] / {
    if (match($0, /(file:\/\/)?\/[^ :\[]+\.(kt|java)/)) {
      file = substr($0, RSTART, RLENGTH); sub(/^file:\/\//, "", file); sub(root, "held/", file)
      if (match($0, /Unresolved reference .[^'"'"']+./)) names[file] = names[file] " " substr($0, RSTART + 22, RLENGTH - 23)
      else if ($0 ~ /cannot find symbol/) pending = file
      else other[file]++
    } else if (pending != "" && match($0, /symbol: +[a-z]+ [^ ]+/)) {
      split(substr($0, RSTART, RLENGTH), p, / +/); names[pending] = names[pending] " " p[3]; pending = ""
    }
  }
  END {
    for (f in names) {
      n = split(names[f], a, " "); delete seen; list = ""
      for (i = 1; i <= n; i++) if (!(a[i] in seen)) { seen[a[i]]; list = list " " a[i] }
      print f ":" list
    }
    for (f in other) if (!(f in names)) print f ": (" other[f] " other errors)"
  }' target/held-try.log | sort
rm -rf "$try"; for d in unnamed com/garmetix computer; do rm -rf "target/classes/$d"; done
grep -q 'BUILD SUCCESS' target/held-try.log && echo "compiles: git mv the files into src/main/java"
