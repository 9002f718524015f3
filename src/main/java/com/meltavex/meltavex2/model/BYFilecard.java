package com.meltavex.meltavex2.model;

public abstract class BYFilecard extends BYContentObject {
}
