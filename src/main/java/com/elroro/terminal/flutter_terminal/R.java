package com.elroro.terminal.flutter_terminal;

public final class R {}
