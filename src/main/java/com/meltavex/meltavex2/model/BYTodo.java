package com.meltavex.meltavex2.model;

public class BYTodo implements java.io.Serializable {
}
