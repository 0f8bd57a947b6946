package at.torvaria.baselibrary.util
