#!/usr/bin/env bash
# Trains, evaluates and saves a self-efficacy model: modelchef.sh FEATURES OUT [options].
# Build first with `mvn -B package`. CueWrapper keeps its per-fold files in ./folds; empty that
# folder before training on other data.
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p folds
exec java -cp "$here/target/classes:$here/target/lib/*" chef.SelfEffChef "$@"
