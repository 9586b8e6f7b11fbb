package net.belritec.t;
public class SquareActivity extends android.app.Activity {}
