package ru.pelraro.logic.content.impl;
