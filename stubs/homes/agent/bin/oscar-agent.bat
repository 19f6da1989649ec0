#!/bin/sh
# Stand-in for the cluster agent: records the arguments it was started with in agent.args.
printf "%s\n" "$*" > "$(dirname "$0")/../agent.args"
