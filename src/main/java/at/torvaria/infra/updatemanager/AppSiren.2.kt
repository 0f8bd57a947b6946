package at.torvaria.infra.updatemanager
