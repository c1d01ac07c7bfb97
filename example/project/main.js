var greeting = libGreet("you");
util.
