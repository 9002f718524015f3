package com.meltavex.meltavex2.model;

public class BYLesson implements java.io.Serializable {
}
